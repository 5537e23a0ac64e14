/*
 * Connection reports go to the shared ChannelMonitor of their channel id, which records the state
 * and notifies its listeners. Payloads are handed to the listener synchronously on the caller's
 * thread. Send results are only logged.
 */
package jaldalix.common.plugin;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.event.ConnectEvent;
import com.bytedance.common.wschannel.model.WsChannelMsg;

/**
 * Payloads go to the sync client's Business.Listener, connections to the channel's monitor.
 */
public class DefaultResultListener implements ChannelIntentParser.ResultListener {
    @Override
    public void onPayload(WsChannelMsg msg) {
        Business.Listener listener = ServiceRegistry.get(Business.Listener.class);
        // A payload that arrives before any Business.Listener is registered, as BusinessRegistry's
        // constructor does, is logged and dropped, not queued.
        if (listener == null) {
            Logger.e("WsChannelSdk", "no sync client for payload " + msg);
            return;
        }
        listener.onMessage(msg);
    }

    @Override
    public void onConnection(ChannelConnection connection) {
        ChannelMonitor.forChannel(connection.getChannelId())
                .onConnectEvent(new ConnectEvent(connection.getChannelId(), connection.getState()));
    }

    @Override
    public void replySendMsgResult(WsChannelMsg msg, boolean success) {
        Logger.d("WsChannelService", "send result " + success + " for " + msg);
    }
}
