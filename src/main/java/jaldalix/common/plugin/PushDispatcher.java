/*
 * Holds at most one WsConnectedCompensatorV2 and guards every access with the object's lock.
 * Before start, dispatch, restart and destroy do nothing.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.os.Handler;

/**
 * Owns the v2 compensator on the client's looper: start replaces it with a new one that syncs
 * first, pushes reach it, and restart turns it to polling.
 */
public class PushDispatcher implements PushDispatcherApi {
    private final SyncConfig config;
    /**
     * The handler is built on first use, on the looper LooperProvider returns at that moment.
     * Every compensator created here shares it.
     */
    private final HandlerProvider<Handler> handler = new HandlerProvider<Handler>() {
        @Override
        protected Handler create(Object... args) {
            return new Handler(ServiceRegistry.get(LooperProvider.class).getLooper());
        }
    };
    private WsConnectedCompensatorV2 compensator;

    public PushDispatcher(Context context, SyncConfig config, MessageListener listener) {
        this.config = config;
    }

    @Override
    public synchronized void dispatch(PushMessage message) {
        if (compensator != null) {
            compensator.dispatch(message);
        }
    }

    @Override
    public synchronized void start() {
        compensator = new WsConnectedCompensatorV2(config.host, handler, ServiceRegistry.get(SyncSender.class), false);
        // false means not ready to poll, so the compensator begins in sync mode.
        compensator.start(config, false);
    }

    @Override
    public synchronized void restart() {
        if (compensator != null) {
            compensator.restart();
        }
    }

    @Override
    public synchronized void destroy() {
        if (compensator != null) {
            compensator.destroy();
        }
    }
}
