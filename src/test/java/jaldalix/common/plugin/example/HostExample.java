/*
 * Runs a printed walk-through of the host around the plug-in. run registers channel 7 and reports
 * a PrintingClient connected on it. It then starts SyncClientV2 with a PrintingSender and
 * SyncClientV1 with a WsMessageSender over the channel, both for device-42. For each client, drive
 * registers businesses 101 and 102, feeds their frames through the channel's event listener, sends
 * data from each business and subscribes to a topic. Host, PrintingSender and PrintingClient
 * implement the host interfaces by printing or by returning fixed answers.
 */
package jaldalix.common.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import jaldalix.common.plugin.Business;
import jaldalix.common.plugin.BusinessRequest;
import jaldalix.common.plugin.ChannelConfig;
import jaldalix.common.plugin.ConnectionStateManager;
import jaldalix.common.plugin.EventCallbacks;
import jaldalix.common.plugin.HttpSender;
import jaldalix.common.plugin.LooperProvider;
import jaldalix.common.plugin.OutgoingMessage;
import jaldalix.common.plugin.PluginHost;
import jaldalix.common.plugin.ReadyEvent;
import jaldalix.common.plugin.RefreshEvent;
import jaldalix.common.plugin.ResetEvent;
import jaldalix.common.plugin.SendRequest;
import jaldalix.common.plugin.ServiceRegistry;
import jaldalix.common.plugin.SyncApi;
import jaldalix.common.plugin.SyncClientV1;
import jaldalix.common.plugin.SyncClientV2;
import jaldalix.common.plugin.SyncConfig;
import jaldalix.common.plugin.Topic;
import jaldalix.common.plugin.WsChannel;
import jaldalix.common.plugin.WsChannelEventListener;
import jaldalix.common.plugin.WsChannelManager;
import jaldalix.common.plugin.WsComponents;
import jaldalix.common.plugin.WsMessageCodec;
import jaldalix.common.plugin.WsMessageSender;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * Plays the host app around the plug-in, and nothing else: it registers the sync channel, reports
 * its socket connected, starts both sync clients, feeds them frames and business data, and prints
 * what comes out. A run to read, not a test: `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Used for the config, the registered channel, the client's id and every frame; frames reach a
     * business only on a registered channel.
     */
    private static final int CHANNEL_ID = 7;

    /** The host app: in the foreground, with a signed-in user; it fires no device events here. */
    static class Host implements PluginHost {
        @Override
        public boolean isForeground() {
            return true;
        }

        @Override
        public void addReadyListener(EventCallbacks.Callback<ReadyEvent> callback) {
        }

        @Override
        public void addRefreshListener(EventCallbacks.Callback<RefreshEvent> callback) {
        }

        @Override
        public void addResetListener(EventCallbacks.Callback<ResetEvent> callback) {
        }

        @Override
        public String getSecondaryId() {
            // Fixed user id that the plug-in reads as the secondary id.
            return "user-7";
        }
    }

    /** The host's network sender: prints each request instead of sending it. */
    static class PrintingSender implements HttpSender {
        @Override
        public boolean isFallbackSupported() {
            return true;
        }

        @Override
        public void sendMessage(OutgoingMessage msg, boolean canFallback) {
            // Null data prints as null instead of throwing.
            System.out.println("  HttpSender got: key=" + msg.key + " device=" + msg.deviceId + "/" + msg.secondaryId
                    + " data=" + (msg.data == null ? null : new String(msg.data, StandardCharsets.UTF_8)));
        }

        @Override
        public void sendPayload(SendRequest sendRequest) {
            // Each message of a payload prints with the request's canFallback flag.
            for (OutgoingMessage msg : sendRequest.messages) {
                sendMessage(msg, sendRequest.canFallback);
            }
        }
    }

    /** The host's socket of the sync channel: connected, prints each frame written to it. */
    static class PrintingClient implements IWsChannelClient {
        @Override
        public int getChannelId() {
            return CHANNEL_ID;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean sendMessage(byte[] data) {
            try {
                // Decodes the frame again with the same codec to print its headers and payload. A
                // frame that fails to decode is printed too, and the write still returns true.
                WsChannelMsg frame = WsMessageCodec.getInstance().decode(data);
                System.out.println("  client got frame: channel=" + CHANNEL_ID + " headers=" + frame.getHeaders()
                        + " payload=" + new String(frame.getPayload(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                System.out.println("  client got an unreadable frame: " + e);
            }
            return true;
        }
    }

    private static SyncConfig config(HttpSender transport) {
        SyncConfig config = new SyncConfig();
        config.host = new Host();
        config.transport = transport;
        config.channelId = CHANNEL_ID;
        // This token is given to both clients' configs.
        config.tokenSource = "token-7";
        return config;
    }

    private static byte[] frame(long businessId, String payload) throws Exception {
        WsChannelMsg msg = new WsChannelMsg();
        // The business id goes in the method field, which is how frames 101 and 102 find their
        // businesses.
        msg.setMethod((int) businessId);
        msg.setPayload(payload.getBytes(StandardCharsets.UTF_8));
        return WsMessageCodec.getInstance().encode(msg);
    }

    private static void drive(String name, SyncApi client, WsChannelEventListener socket) throws Exception {
        Business news = client.registerBusiness(new BusinessRequest(101,
                msg -> System.out.println("  " + name + " business 101 got: '" + msg.payload + "'")));
        Business chat = client.registerBusiness(new BusinessRequest(102,
                msg -> System.out.println("  " + name + " business 102 got: '" + msg.payload + "'")));
        System.out.println(name + " businesses: " + client.getBusinesses().size());
        socket.onData(CHANNEL_ID, frame(101, "headline"));
        socket.onData(CHANNEL_ID, frame(102, "hello"));
        // The third frame has an empty payload, to show what business 102 receives for it.
        socket.onData(CHANNEL_ID, frame(102, ""));
        news.sendData("read:101".getBytes(StandardCharsets.UTF_8));
        chat.sendData("typing".getBytes(StandardCharsets.UTF_8));
        // The callback prints once the subscription answers.
        client.subscribe(new Topic("sports"), obj -> System.out.println("  " + name + " subscribed to sports"));
    }

    @Test
    public void run() throws Exception {
        // Sends Android log output to stdout, so the plug-in's logs appear among the prints.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        WsChannel channel = WsChannelManager.getInstance(context);
        channel.registerChannel(new ChannelConfig(CHANNEL_ID));
        // Attaches the printing client, so the line below prints true.
        channel.getEventListener().onChannelInfo(new PrintingClient(), CHANNEL_ID,
                new JSONObject().put("state", "CONNECTED"));
        System.out.println("channel " + CHANNEL_ID + " connected: " + channel.isConnected());

        System.out.println("SyncClientV2, sending through the HttpSender:");
        SyncClientV2 v2 = new SyncClientV2(context, config(new PrintingSender()));
        v2.start("device-42");
        drive("v2", v2, channel.getEventListener());
        // Runs the tasks queued on the plug-in's looper, so v2's output is printed before the v1
        // part starts.
        shadowOf(ServiceRegistry.get(LooperProvider.class).getLooper()).idle();

        System.out.println("SyncClientV1, sending over the websocket:");
        // v1 sends through WsMessageSender, which writes frames to the printing client while it is
        // connected and has a PrintingSender for HTTP.
        HttpSender overWs = new WsMessageSender(context, new WsComponents(channel),
                new ConnectionStateManager(new ChannelConfig(CHANNEL_ID)), new PrintingSender());
        SyncClientV1 v1 = new SyncClientV1(context, config(overWs));
        v1.start("device-42");
        drive("v1", v1, channel.getEventListener());
        // Gives v1's work time to print before the run ends, since its looper is not idled here.
        Thread.sleep(1500);
    }
}
