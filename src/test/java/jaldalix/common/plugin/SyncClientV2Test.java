/*
 * Exercises the second sync client. Start sends a sync for the device, and later syncs and polls
 * run on the client's looper. Its clock is advanced through the looper found in the shared service
 * registry. Frames and alarms are fed in directly, and outgoing messages are read back from the
 * transport by key.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SyncClientV2Test {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TestHost host = new TestHost();
    private final TestSender transport = new TestSender();
    private final List<PushMessage> received = new CopyOnWriteArrayList<>();

    private SyncClientV2 client() {
        SyncConfig config = new SyncConfig();
        config.host = host;
        config.transport = transport;
        config.channelId = 1101;
        return new SyncClientV2(context, config);
    }

    /**
     * Collects the device ids of every sent message with the given key, in send order.
     */
    private List<String> sent(String key) {
        List<String> devices = new ArrayList<>();
        for (OutgoingMessage message : transport.sent) {
            if (key.equals(message.key)) {
                devices.add(message.deviceId);
            }
        }
        return devices;
    }

    private void advance(long seconds) {
        shadowOf(ServiceRegistry.get(LooperProvider.class).getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The method field carries the business id, and the payload is UTF-8 text.
     */
    private static WsChannelMsg frame(int businessId, String payload) {
        WsChannelMsg msg = new WsChannelMsg();
        msg.setMethod(businessId);
        msg.setPayload(payload.getBytes(StandardCharsets.UTF_8));
        return msg;
    }

    @Test
    public void startSyncsThenPollsAndFramesReachTheirBusiness() {
        SyncClientV2 client = client();
        client.start("device-1");
        assertEquals(List.of("device-1"), sent("sync"));
        client.registerBusiness(new BusinessRequest(21, received::add)).sendData("up".getBytes());
        assertEquals("device-1", transport.sent.get(transport.sent.size() - 1).deviceId);

        // The next sync lands 120 seconds after start, not at 119.
        advance(119);
        assertEquals(1, sent("sync").size());
        advance(1);
        assertEquals(2, sent("sync").size());

        advance(280);
        // A frame arrives at 400 seconds, and advance(0) runs its posted delivery.
        client.onMessage(frame(21, "hello"));
        advance(0);
        assertEquals("hello", received.get(0).payload);
        // No poll comes within 200 seconds of the frame, and one comes by 600.
        advance(200);
        assertEquals(0, sent("poll").size());
        advance(400);
        assertEquals(1, sent("poll").size());
    }

    @Test
    public void subscribeReachesTheSenderAndCallsBack() {
        SyncClientV2 client = client();
        List<String> callbacks = new ArrayList<>();
        client.subscribe(new Topic("news"), obj -> callbacks.add("subscribed"));
        client.unsubscribe(new Topic("news"), obj -> callbacks.add("unsubscribed"));
        // Both callbacks fire before their calls return, in call order.
        assertEquals(List.of("subscribed", "unsubscribed"), callbacks);
        assertEquals(1, sent("subscribe").size());
        // The second message sent carries the topic name as its data.
        assertEquals("news", new String(transport.sent.get(1).data, StandardCharsets.UTF_8));
    }

    @Test
    public void aSecondStartReplacesTheHeartbeat() {
        SyncClientV2 client = client();
        client.start("device-2");
        client.start("device-2");
        // A second start replaces the first schedule, so 600 seconds yield one poll, not two.
        advance(600);
        assertEquals(1, sent("poll").size());
    }

    @Test
    public void alarmsPollOnlyWhenDueAndBusinessesExist() {
        SyncClientV2 client = client();
        // With no business registered, an alarm sends nothing.
        client.onAlarm(1_000_000);
        assertEquals(0, sent("poll").size());
        client.registerBusiness(new BusinessRequest(22, received::add));
        client.onAlarm(1_000_000);
        // An alarm 599,999 after the last poll is too early, and one 600,000 after it polls.
        client.onAlarm(1_599_999);
        assertEquals(1, sent("poll").size());
        client.onAlarm(1_600_000);
        assertEquals(2, sent("poll").size());
    }
}
