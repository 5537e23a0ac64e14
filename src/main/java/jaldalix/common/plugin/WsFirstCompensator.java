/*
 * Chooses a compensator from the websocket state. It uses WsConnectedCompensator while the socket
 * is connected and HttpsCompensator while it is not, and swaps between them when the state
 * changes. A change is debounced: it posts a delayed MSG_CHECK_WS carrying the new state, and
 * handleMessage() swaps only if that state still differs when the message arrives. Its handler
 * provider builds handlers on the supplied looper with this object as the callback. The same
 * provider is handed to the inner compensators, so their pollers post on that looper too. start()
 * has to run first, because the check delay and the new compensators use its config.
 */
package jaldalix.common.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class WsFirstCompensator implements Handler.Callback, ConnectionStateManager.ConnectionStateListener,
        Compensator {

    private final static int MSG_CHECK_WS = 3;

    private final AppState appState;
    private final DataWriter dataWriter;
    private final HandlerProvider<Handler> handlerProvider;
    private final ConnectionStateManager connectionStateManager;
    private final WsComponents wsComponents;
    private Compensator currentCompensator;
    private boolean lastWsConnected;
    private boolean readyToPoll;
    private SyncConfig config;

    public WsFirstCompensator(AppState appState, final HandlerProvider<Looper> looperProvider,
                              DataWriter dataWriter, ConnectionStateManager connectionStateManager,
                              WsComponents wsComponents) {
        this.appState = appState;
        this.dataWriter = dataWriter;
        // Each handler is bound to the given looper and uses this object as its Handler.Callback,
        // which is how MSG_CHECK_WS reaches handleMessage().
        handlerProvider = new HandlerProvider<Handler>() {
            @Override
            public Handler create(Object... param) {
                return new Handler(looperProvider.get(), WsFirstCompensator.this);
            }
        };
        this.connectionStateManager = connectionStateManager;
        this.wsComponents = wsComponents;
    }

    @Override
    public void start(SyncConfig config, boolean readyToPoll) {
        Log.d("Compensator: WsFirst start readyToPoll = " + readyToPoll);
        this.config = config;
        this.readyToPoll = readyToPoll;
        // The starting state is what later connection events are compared against.
        lastWsConnected = wsComponents.wsChannel.isConnected();
        connectionStateManager.addListener(this);
        currentCompensator = createCompensator(lastWsConnected);
        currentCompensator.start(config, readyToPoll);
    }

    @Override
    public void updateConfig(SyncConfig config) {
        this.config = config;
        if (currentCompensator != null) {
            currentCompensator.updateConfig(config);
        }
    }

    @Override
    public void destroy() {
        Log.d("Compensator: WsFirstCompensator destroy");
        connectionStateManager.removeListener(this);
        handlerProvider.get().removeMessages(MSG_CHECK_WS);
        if (currentCompensator != null) {
            currentCompensator.destroy();
        }
    }

    @Override
    public void onReadyToPoll() {
        if (currentCompensator != null) {
            currentCompensator.onReadyToPoll();
        }
        // Stored so that a compensator created by a later connection switch also starts in polling
        // mode.
        readyToPoll = true;
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        Log.d("Compensator: WsFirstCompensator onWsStatusChanged cur=" + connected + ", before="
                + lastWsConnected);
        // A status change only switches compensators if it still holds after the configured delay.
        if (connected != this.lastWsConnected) {
            // Only one check is pending at a time, and it carries the state from the first change.
            // For example, with lastWsConnected false, connected=true posts a check with true. If
            // false arrives before that check fires, the else branch below removes it and no
            // switch happens.
            if (!handlerProvider.get().hasMessages(MSG_CHECK_WS)) {
                Message message = handlerProvider.get().obtainMessage(MSG_CHECK_WS, connected);
                // The delay is configured in seconds, so a value of 5 gives 5000 ms.
                handlerProvider.get().sendMessageDelayed(message, config.getWsCheckDelaySeconds() * 1000L);
            }
        } else {
            // The state is back to the last one confirmed, so any pending check is cancelled.
            handlerProvider.get().removeMessages(MSG_CHECK_WS);
        }
    }

    private Compensator createCompensator(boolean wsConnected) {
        if (wsConnected) {
            // Passes skipFirstPoll as true, so after a switch to websocket the first poll waits
            // for its interval.
            currentCompensator = new WsConnectedCompensator(
                    appState, handlerProvider, dataWriter, true);
        } else {
            currentCompensator = new HttpsCompensator(
                    appState, handlerProvider, dataWriter);
        }
        return currentCompensator;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_WS) {
            // Set through obtainMessage as an autoboxed Boolean, so it unboxes here.
            boolean currentConnected = (Boolean) msg.obj;
            if (currentConnected != lastWsConnected) {
                if (currentCompensator != null) {
                    currentCompensator.destroy();
                }

                currentCompensator = createCompensator(currentConnected);
                currentCompensator.start(config, readyToPoll);
            }

            // Updated even when nothing changed, so it always holds the latest confirmed state.
            lastWsConnected = currentConnected;
        }

        // Returning false lets the Handler's own handleMessage() run as well.
        return false;
    }
}
