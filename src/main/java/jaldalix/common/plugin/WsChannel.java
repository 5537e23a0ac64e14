/*
 * Keeps channel configs and attached clients in a shared ChannelStore and mirrors config changes
 * back to the ChannelConfigProvider. Every outgoing frame is posted to this looper's handler.
 * There, the client is looked up by the frame's channel id and the frame is encoded with
 * WsMessageCodec. The outcome always goes to the event listener, and it is false when no client
 * exists, sending fails or encoding throws IOException.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.io.IOException;

/**
 * The websocket channel: its registered configs, the host's clients attached to it, and frames
 * sent through them on its looper.
 */
public class WsChannel {
    private final Handler handler;
    private final ChannelConfigProvider configProvider;
    private final ChannelStore store;
    private final WsChannelEventListener eventListener;
    private final ChannelEventListener channelEventListener;

    public WsChannel(Context context, Looper looper, ChannelConfigProvider configProvider, ChannelStore store,
                     WsChannelEventListener eventListener, ChannelEventListener channelEventListener) {
        this.handler = new Handler(looper);
        this.configProvider = configProvider;
        this.store = store;
        this.eventListener = eventListener;
        this.channelEventListener = channelEventListener;
        // Configs already saved in the provider are loaded into the store before any
        // registerChannel call.
        store.configs.putAll(configProvider.getConfigs());
    }

    public void registerChannel(ChannelConfig config) {
        store.configs.put(config.getChannelId(), config);
        // The whole map is written back on every registration, so the provider sees every channel,
        // not only the new one.
        configProvider.setConfigs(store.configs);
    }

    /**
     * Where the host's socket client reports data, channel info and connections.
     */
    public WsChannelEventListener getEventListener() {
        return eventListener;
    }

    public void attachClient(IWsChannelClient client) {
        // There is one client per channel id; a second client for the same id replaces the first.
        store.clients.put(client.getChannelId(), client);
        // The event fires only while the listener is enabled, but the client is stored either way.
        if (channelEventListener.isEnabled()) {
            channelEventListener.onEvent(new ChannelEvent(client.getChannelId()));
        }
    }

    public boolean isConnected() {
        // True when any attached client on any channel is connected; with no clients it is false.
        for (IWsChannelClient client : store.clients.values()) {
            if (client.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void send(final WsChannelMsg msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                IWsChannelClient client = store.clients.get(msg.getChannelId());
                boolean success = false;
                try {
                    // A missing client short-circuits to false without encoding.
                    success = client != null && client.sendMessage(WsMessageCodec.getInstance().encode(msg));
                } catch (IOException e) {
                    Logger.e("WsChannelSdk", "encode failed: " + e);
                }
                // Reached after success, failure or a caught IOException alike.
                eventListener.replySendMsgResult(msg, success);
            }
        });
    }
}
