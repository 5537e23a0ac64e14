/*
 * Callbacks from the socket side. They report raw data per channel, channel info and connection
 * changes along with their client, stop and connect-state signals, named events with JSON detail,
 * and the result of each frame WsChannel sends.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONObject;

/**
 * What the host's socket client reports to the plug-in, and the results of frames sent.
 */
public interface WsChannelEventListener {
    void onData(int channelId, byte[] payload);

    void onChannelInfo(IWsChannelClient client, int channelId, JSONObject info);

    void onConnection(IWsChannelClient client, ChannelConnection connection);

    void onStop();

    void onSyncConnectState();

    void onEvent(String event, JSONObject eventInfo);

    void replySendMsgResult(WsChannelMsg wsMsg, boolean success);
}
