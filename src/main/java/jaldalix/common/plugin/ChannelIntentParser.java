/*
 * handleIntent picks one of three actions by exact string match and reads a Parcelable extra. The
 * first action carries a payload, the second a single ChannelConnection and the third a list of
 * them. Any other action is ignored. handleIntent never calls replySendMsgResult.
 */
package jaldalix.common.plugin;

import android.content.Intent;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.util.List;

/**
 * Turns the dispatcher's intents back into calls on its listener.
 */
public class ChannelIntentParser {
    private final ResultListener listener;

    public interface ResultListener {
        void onPayload(WsChannelMsg msg);

        void onConnection(ChannelConnection connection);

        void replySendMsgResult(WsChannelMsg msg, boolean success);
    }

    public ChannelIntentParser(ResultListener listener) {
        this.listener = listener;
    }

    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.bytedance.article.wschannel.receive.payload".equals(action)) {
            // The extra's type comes from the target type, so the sender must have put a
            // WsChannelMsg under this key.
            listener.onPayload(intent.getParcelableExtra("payload"));
        } else if ("com.bytedance.article.wschannel.receive.connection".equals(action)) {
            listener.onConnection(intent.getParcelableExtra("connection"));
        } else if ("com.bytedance.article.wschannel.syncconnectstate".equals(action)) {
            // This list uses the same "connection" key, and each entry is reported in list order
            // as though it had arrived alone.
            List<ChannelConnection> connections = intent.getParcelableArrayListExtra("connection");
            for (ChannelConnection connection : connections) {
                listener.onConnection(connection);
            }
        }
    }
}
