/*
 * Tests how WsMessageSender routes a message: to the attached channel client while connected, to
 * the HTTP sender for http-only requests or while disconnected, and nowhere without a network.
 * setUp registers a converter for channel 851 with token-1 and builds a channel on the main looper
 * with TestClient 851 attached. It also builds an HttpSender that records payload requests and
 * claims fallback support. Frames reach the client only when the main looper runs, so sentFrame
 * idles it before decoding the first frame. The last test blocks a sender until a connect event
 * wakes it.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.wschannel.event.ConnectEvent;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WsMessageSenderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<SendRequest> overHttp = new CopyOnWriteArrayList<>();
    private final TestClient client = new TestClient(851);
    private WsMessageSender sender;

    @Before
    public void setUp() {
        // The converter puts token-1 in each frame's token header, as the first test checks.
        ServiceRegistry.register(ConverterApi.class, new MessageConverter(851, "token-1"));
        ChannelStore store = new ChannelStore();
        WsChannel channel = new WsChannel(context, Looper.getMainLooper(), new WsStorage(context), store,
                new ChannelDispatcher(context, store), new WsDispatcher(context, new WeakHandler(Looper.getMainLooper(), msg -> { })));
        // Attached directly, so the channel counts as connected whenever client.connected is true.
        channel.attachClient(client);
        HttpSender http = new HttpSender() {
            @Override
            public boolean isFallbackSupported() {
                return true;
            }

            @Override
            public void sendMessage(OutgoingMessage msg, boolean canFallback) {
            }

            @Override
            public void sendPayload(SendRequest sendRequest) {
                overHttp.add(sendRequest);
            }
        };
        sender = new WsMessageSender(context, new WsComponents(channel),
                new ConnectionStateManager(new ChannelConfig(851)), http);
    }

    private static OutgoingMessage message() {
        OutgoingMessage message = new OutgoingMessage();
        message.data = new byte[]{5};
        return message;
    }

    private WsChannelMsg sentFrame() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return WsMessageCodec.getInstance().decode(client.frames.get(0));
    }

    @Test
    public void sendsOverTheChannelWhenConnected() throws Exception {
        sender.sendMessage(message(), true);
        WsChannelMsg frame = sentFrame();
        assertEquals("token-1", frame.getHeaders().get("token"));
        assertEquals(5, frame.getPayload()[0]);
        assertTrue(overHttp.isEmpty());
    }

    @Test
    public void httpOnlySkipsTheChannel() {
        SendRequest request = new SendRequest();
        request.httpOnly = true;
        sender.sendPayload(request);
        assertEquals(List.of(request), overHttp);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.frames.isEmpty());
    }

    @Test
    public void fallsBackToHttpWhenNotConnectedOrDropsWithoutNetwork() {
        client.connected = false;
        sender.sendMessage(message(), true);
        assertEquals(1, overHttp.size());
        // The request that falls back is marked canFallback false, though sendMessage was called
        // with true.
        assertFalse(overHttp.get(0).canFallback);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the message goes neither over HTTP nor to the client.
        shadowOf(manager).setActiveNetworkInfo(null);
        sender.sendMessage(message(), true);
        assertEquals(1, overHttp.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.frames.isEmpty());
    }

    @Test
    public void aConnectWakesAWaitingSender() throws Exception {
        client.connected = false;
        long started = System.currentTimeMillis();
        // With canFallback false the send waits instead of falling back, so it runs on its own
        // thread.
        Thread sending = new Thread(() -> sender.sendMessage(message(), false));
        sending.start();
        Thread.sleep(100);
        client.connected = true;
        ChannelMonitor monitor = ChannelMonitor.forChannel(851);
        while (sending.isAlive() && System.currentTimeMillis() - started < 4000) {
            // Connect and disconnect are sent again every 50 ms until the sender finishes or four
            // seconds pass, so a sender that starts waiting late still gets a connect.
            monitor.onConnectEvent(new ConnectEvent(851, ConnectionState.CONNECTED));
            monitor.onConnectEvent(new ConnectEvent(851, ConnectionState.DISCONNECTED));
            Thread.sleep(50);
        }
        sending.join();
        // The send finished within four seconds, and its frame then carries payload 5.
        assertTrue(System.currentTimeMillis() - started < 4000);
        assertEquals(5, sentFrame().getPayload()[0]);
    }
}
