/*
 * Drives the plug-in's websocket channel as the host would, through its event listener, with a
 * registered Business.Listener collecting what is delivered. Frames are built with WsMessageCodec,
 * so a delivered message shows that method, headers and payload survived encoding and decoding.
 * The tests cover reporting connects and disconnects, routing by channel id, sending through the
 * attached client, dropping bad frames, the disabled-channel setting, and storing registered
 * configs. The channel from WsChannelManager.getInstance and the ServiceRegistry are reached
 * statically, and each test uses its own channel id.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WsChannelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener that registerSyncClient installs; each test instance gets a new list.
     */
    private final List<WsChannelMsg> delivered = new ArrayList<>();

    private void registerSyncClient() {
        // The listener only records messages and ignores alarms.
        ServiceRegistry.register(Business.Listener.class, new Business.Listener() {
            @Override
            public void onMessage(WsChannelMsg msg) {
                delivered.add(msg);
            }

            @Override
            public void onAlarm(long realtime) {
            }
        });
    }

    /**
     * Seq id 7 and header h=v are fixed, so tests can check that headers come through the codec.
     */
    static byte[] frame(int method, String payload) throws Exception {
        WsChannelMsg msg = new WsChannelMsg();
        msg.setSeqId(7);
        msg.setMethod(method);
        msg.getHeaders().put("h", "v");
        msg.setPayload(payload.getBytes(StandardCharsets.UTF_8));
        return WsMessageCodec.getInstance().encode(msg);
    }

    private static JSONObject state(String state) throws Exception {
        return new JSONObject().put("state", state);
    }

    @Test
    public void theHostsClientConnectsReceivesAndSendsThroughTheChannel() throws Exception {
        registerSyncClient();
        WsChannel channel = WsChannelManager.getInstance(context);
        channel.registerChannel(new ChannelConfig(801));
        List<Boolean> told = new ArrayList<>();
        // Records each state reported for channel 801: true for connected, false for disconnected.
        new ConnectionStateManager(new ChannelConfig(801)).addListener(told::add);
        TestClient client = new TestClient(801);

        // CONNECTED on registered channel 801 attaches the client and tells listeners true.
        channel.getEventListener().onChannelInfo(client, 801, state("CONNECTED"));
        assertEquals(List.of(true), told);
        assertTrue(channel.isConnected());

        channel.getEventListener().onData(801, frame(12, "hello"));
        // Channel 802 was never registered, so only the 801 frame is delivered, tagged with
        // channel 801.
        channel.getEventListener().onData(802, frame(13, "not registered"));
        assertEquals(1, delivered.size());
        assertEquals(12, delivered.get(0).getMethod());
        assertEquals("v", delivered.get(0).getHeaders().get("h"));
        assertEquals(801, delivered.get(0).getChannelId());

        WsChannelMsg out = new WsChannelMsg();
        out.setChannelId(801);
        out.setPayload(new byte[]{4, 2});
        channel.send(out);
        // Runs the tasks queued on the main looper; the loop below then waits up to five seconds
        // for the frame to reach the client.
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 5000;
        while (client.frames.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertArrayEquals(new byte[]{4, 2}, WsMessageCodec.getInstance().decode(client.frames.get(0)).getPayload());

        // Listeners hear false only after DISCONNECTED and the sync-connect-state event.
        channel.getEventListener().onChannelInfo(client, 801, state("DISCONNECTED"));
        channel.getEventListener().onSyncConnectState();
        assertEquals(List.of(true, false), told);
    }

    @Test
    public void unsupportedAndEmptyFramesAreDropped() throws Exception {
        registerSyncClient();
        ChannelStore store = new ChannelStore();
        ChannelDispatcher dispatcher = new ChannelDispatcher(context, store);
        store.configs.put(811, new ChannelConfig(811));
        byte[] otherVersion = frame(1, "x");
        // The changed first byte makes the dispatcher drop the frame, as it drops the empty,
        // two-byte and null inputs. The unchanged frame is then delivered, so the config put into
        // the store was enough for channel 811.
        otherVersion[0] = 2;

        dispatcher.onData(811, otherVersion);
        dispatcher.onData(811, new byte[0]);
        dispatcher.onData(811, new byte[]{1, 0});
        dispatcher.onData(811, null);
        assertTrue(delivered.isEmpty());
        dispatcher.onData(811, frame(1, "x"));
        assertEquals(1, delivered.size());
    }

    @Test
    public void aDisabledChannelKeepsItsClientDetached() throws Exception {
        // Turns the channel off in its settings file before the channel is built; the test sets it
        // back to true at its end.
        context.getSharedPreferences("ws_channel_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", false).commit();
        ChannelStore store = new ChannelStore();
        ChannelDispatcher dispatcher = new ChannelDispatcher(context, store);
        WsChannel channel = new WsChannel(context, Looper.getMainLooper(), new WsStorage(context), store,
                dispatcher, new WsDispatcher(context, null));
        dispatcher.setWsChannel(channel);

        // With the channel disabled, the session records CONNECTED, but no client is attached and
        // the channel reports not connected.
        dispatcher.onChannelInfo(new TestClient(821), 821, state("CONNECTED"));
        assertFalse(channel.isConnected());
        assertTrue(store.clients.isEmpty());
        assertSame(ConnectionState.CONNECTED, store.sessions.get(821).getState());
        context.getSharedPreferences("ws_channel_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true).commit();
    }

    @Test
    public void registeredChannelsComeBackFromStorage() {
        // Registering through the provider saves the config, and a new WsStorage over the same
        // context finds it.
        WsChannelProvider.getInstance(context).registerChannel(new ChannelConfig(831));
        assertTrue(new WsStorage(context).getConfigs().containsKey(831));
    }
}
