/*
 * Receives WebSocket channel callbacks and turns them into Intents that are handed to a
 * ChannelIntentParser. Raw frames from onData are decoded by WsMessageCodec and delivered once for
 * each ChannelConfig in the shared ChannelStore whose channel id matches. Channel info becomes a
 * ChannelConnection, which is recorded in the store's sessions map and announced, and then the
 * client is attached to the WsChannel when settings allow it. onSyncConnectState reports all
 * recorded sessions in one Intent, and the patched entry points return early whenever
 * PatchProxy.proxy returns non-null. setWsChannel must be called before channel info arrives while
 * the channel setting is enabled.
 */
package jaldalix.common.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.common.wschannel.server.WsChannelService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelDispatcher implements WsChannelEventListener {

    public static ChangeQuickRedirect changeQuickRedirect;

    private final Context mContext;
    private final ChannelStore channelStore;
    private WsChannel wsChannel;
    private ChannelIntentParser.ResultListener resultListener;
    private ChannelIntentParser parser;
    /**
     * Counts delivered payload Intents, but only while debug logging is on, since it is
     * incremented only inside that branch.
     */
    private final AtomicInteger messageCount;

    ChannelDispatcher(Context context, ChannelStore channelStore) {
        // The context is wrapped for the "jaldalix.plugin.common" plugin before it is stored, so
        // later ComponentName and settings lookups use the wrapped one.
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common");
        // The same listener instance is given to the parser and is used by replySendMsgResult, so
        // parsed results and send results reach one place.
        resultListener = new DefaultResultListener();
        parser = new ChannelIntentParser(resultListener);
        messageCount = new AtomicInteger(0);
        mContext = ZeusTransformUtils.wrapperContext(wrappedContext, "jaldalix.plugin.common");
        this.channelStore = channelStore;
    }

    @Override
    public void onData(int channelId, byte[] payload) {
        if (PatchProxy.proxy(new Object[]{new Integer(channelId), payload}, this, changeQuickRedirect, false, "e088f36694963b777e663cc0fa9cf222") != null) {
            return;
        }
        // A null payload is dropped here, before any request object is built.
        if (payload == null) return;
        WsChannelService.ab request = new WsChannelService.ab();
        request.channelId = channelId;
        request.data = payload;
        dispatchMessage(request);
    }

    @Override
    public void onChannelInfo(IWsChannelClient client, int channelId, JSONObject info) {
        if (PatchProxy.proxy(new Object[]{client, new Integer(channelId), info}, this, changeQuickRedirect, false, "37049ce1cb66f71b1fc1872c4327bcd5") != null) {
            return;
        }
        // The channel id is written into the caller's JSON object, so ChannelConnection.fromJson
        // can read it from there. If put throws, the error is only printed and the connection is
        // still built without it.
        client = (IWsChannelClient) ZeusTransformUtils.wrapperContextForParams(client, IWsChannelClient.class, "jaldalix.plugin.common");
        if (info == null) return;
        try {
            info.put("channel_id", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelConnection connection = ChannelConnection.fromJson(info);
        // The order matters: the session is stored and announced first, and only then is the
        // client attached.
        onConnection(client, connection);
        syncChannel(client);
    }

    private void syncChannel(IWsChannelClient client) {
        if (PatchProxy.proxy(new Object[]{client}, this, changeQuickRedirect, false, "79b4e17b6af85b72170a178bb94ea858") != null) {
            return;
        }
        client = (IWsChannelClient) ZeusTransformUtils.wrapperContextForParams(client, IWsChannelClient.class, "jaldalix.plugin.common");
        if (!ChannelSettings.getInstance(mContext).isEnabled()) {
            return;
        }
        // wsChannel is set only by setWsChannel, so that call has to come first whenever the
        // setting is enabled.
        wsChannel.attachClient(client);
    }

    @Override
    public void onConnection(IWsChannelClient client, ChannelConnection connection) {
        if (PatchProxy.proxy(new Object[]{client, connection}, this, changeQuickRedirect, false, "297c1b2c800cc64dcd6f120f916e15b1") != null) {
            return;
        }
        client = (IWsChannelClient) ZeusTransformUtils.wrapperContextForParams(client, IWsChannelClient.class, "jaldalix.plugin.common");
        if (connection == null) return;
        // Sessions are keyed by channel id, so a second connection for the same id replaces the
        // first. The stored values are what onSyncConnectState reports later.
        channelStore.sessions.put(connection.getChannelId(), connection);
        try {
            Intent intent = new Intent();
            intent.setAction("com.bytedance.article.wschannel.receive.connection");
            intent.putExtra("connection", connection);
            parser.handleIntent(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onStop() {

    }

    /**
     * Decodes one frame and fans it out. Every failure is caught and logged, so a bad frame never
     * reaches the socket callback.
     */
    private void dispatchMessage(WsChannelService.ab request) {
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, "3e5bbf6175a80312cfdf92360628343f") != null) {
            return;
        }
        if (request == null) return;
        try {
            if (request.data == null) return;
            byte[] payload = request.data;
            if (Logger.debug()) {
                Logger.d("WsChannelService", "data = " + ByteUtils.toHexString(payload) + " data.length = " + payload.length);
            }
            WsChannelMsg wsChannelMsg = WsMessageCodec.getInstance().decode(payload);
            // The codec returns the EMPTY sentinel for frames that yield no message. Those frames
            // are dropped before any channel id is set.
            if (wsChannelMsg == WsChannelMsg.EMPTY) return;
            wsChannelMsg.setChannelId(request.channelId);

            // Replies to this message are addressed to WsChannelService in the wrapped context.
            wsChannelMsg.setReplayToComponentName(new ComponentName(mContext, WsChannelService.class));
            if (Logger.debug()) {
                Logger.d("WsChannelService", "version =  seqId = " + wsChannelMsg
                        .getSeqId() + " logId = " + wsChannelMsg.getLogId() + " wsChannelMsg = " + wsChannelMsg
                        .toString());
            }
            // If two configs share a channel id, the message is handled twice, once per config.
            // For example, configs A(id 5) and B(id 5) with a message on channel 5 produce two
            // payload Intents.
            if (channelStore.configs != null && channelStore.configs.size() > 0) {
                // Deliver the message to every registered channel with the same channel id
                for (Object entry : channelStore.configs.entrySet()) {
                    ChannelConfig channel = (ChannelConfig) ZeusTransformUtils.preCheckCast(((Map.Entry) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class, "jaldalix.plugin.common"))
                            .getValue(), ChannelConfig.class, "jaldalix.plugin.common");
                    if (channel != null) {
                        if (channel.getChannelId() == wsChannelMsg.getChannelId()) {
                            Intent intent = new Intent();
                            intent.setAction("com.bytedance.article.wschannel.receive.payload");
                            intent.putExtra("payload", wsChannelMsg);
                            if (Logger.debug()) intent.putExtra("msg_count", messageCount.addAndGet(1));
                            parser.handleIntent(intent);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // A ProtocolException means the codec could not parse the frame, so only a short error
            // is logged. Any other throwable prints its stack trace.
            if (ZeusTransformUtils.instanceOf(throwable, ProtocolException.class)) {
                Logger.e("WsChannelSdk", "Unsupported message protocol, ignore this message");
            } else {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onSyncConnectState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d2437f9943a0447fb6b471824fd4644a") != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.bytedance.article.wschannel.syncconnectstate");
        // The session values are copied into a new ArrayList because the parcelable-list extra
        // needs an ArrayList, and the copy fixes the snapshot at this moment.
        intent.putParcelableArrayListExtra("connection", new ArrayList<>(channelStore.sessions.values()));
        parser.handleIntent(intent);
    }

    @Override
    public void onEvent(String event, JSONObject eventInfo) {
        // Do nothing
    }

    void setWsChannel(WsChannel wsChannel) {
        this.wsChannel = wsChannel;
    }

    @Override
    public void replySendMsgResult(WsChannelMsg wsMsg, boolean success) {
        if (PatchProxy.proxy(new Object[]{wsMsg, new Byte(success ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "14f901836f594a2a20e08b852c365945") != null) {
            return;
        }
        // The result is forwarded unchanged to the listener created in the constructor.
        resultListener.replySendMsgResult(wsMsg, success);
    }
}
