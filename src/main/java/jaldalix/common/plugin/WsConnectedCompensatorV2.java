package jaldalix.common.plugin;

import android.os.Handler;

public final class WsConnectedCompensatorV2 implements CompensatorV2 {
    private final boolean skipInitialRequest;
    protected final AppState context;
    protected final HandlerProvider<Handler> handlerProvider;
    private final SyncSender sender;
    private BaseCompensator compensator;

    private SyncConfig connection;

    WsConnectedCompensatorV2(
            AppState context, HandlerProvider<Handler> handlerProvider, SyncSender sender,
            boolean skipInitialRequest) {
        this.context = context;
        this.handlerProvider = handlerProvider;
        this.sender = sender;
        this.skipInitialRequest = skipInitialRequest;
    }

    /**
     * Both intervals get the same value, so foreground state never changes the delay here.
     */
    @Override
    public void start(SyncConfig connection, boolean readyToPoll) {
        Log.d("[Compensator] WsConnectedCompensator start readyToPoll = " + readyToPoll);
        this.connection = connection;
        BaseCompensator.Intervals intervals = new BaseCompensator.Intervals();
        if (readyToPoll) {
            intervals.foregroundInterval = connection.getBackgroundPoll();
            intervals.backgroundInterval = connection.getBackgroundPoll();
            compensator = new PollCompensator("[Compensator] ", context, sender,
                    handlerProvider, intervals);
        } else {
            intervals.foregroundInterval = connection.getBackgroundSync();
            intervals.backgroundInterval = connection.getBackgroundSync();
            compensator = new SyncCompensator("[Compensator] ", context, sender,
                    handlerProvider, intervals);
        }
        compensator.start(skipInitialRequest);
    }

    /**
     * Requires start() to have run, because compensator is dereferenced without a null check. An
     * idle compensator gets sync intervals and any other gets poll intervals. The new values apply
     * from its next scheduled run.
     */
    @Override
    public void updateConnection(SyncConfig connection) {
        this.connection = connection;
        BaseCompensator.Intervals intervals = new BaseCompensator.Intervals();
        if (compensator.getStatus() == BaseCompensator.StateDef.STATE_IDLE) {
            intervals.foregroundInterval = connection.getBackgroundSync();
            intervals.backgroundInterval = connection.getBackgroundSync();
        } else {
            intervals.foregroundInterval = connection.getBackgroundPoll();
            intervals.backgroundInterval = connection.getBackgroundPoll();
        }
        compensator.setIntervals(intervals);
    }

    /**
     * compensator stays null until start() runs.
     */
    @Override
    public void destroy() {
        Log.d("[Compensator] WsConnectedCompensator destroy");
        if (compensator != null) {
            compensator.destroy();
        }
    }

    @Override
    public void dispatch(PushMessage message) {
        if (compensator != null) {
            compensator.onReceive(message);
        }
    }

    /**
     * Only an absent or idle compensator is replaced. An active one keeps running untouched.
     * connection must already be set by start() or updateConnection(). The old instance is
     * destroyed first so its pending task stops firing. start(true) waits one poll interval before
     * the first request.
     */
    @Override
    public void restart() {
        if (compensator == null
                || compensator.getStatus() == BaseCompensator.StateDef.STATE_IDLE) {
            if (compensator != null) {
                compensator.destroy();
            }
            BaseCompensator.Intervals intervals = new BaseCompensator.Intervals();
            intervals.foregroundInterval = connection.getBackgroundPoll();
            intervals.backgroundInterval = connection.getBackgroundPoll();
            compensator = new PollCompensator("[Compensator] ", context, sender,
                    handlerProvider, intervals);
            compensator.start(true);
        }
    }

    @Override
    public int getMode() {
        return 1;
    }
}
