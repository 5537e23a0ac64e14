/*
 * Exercises the first sync client end to end. Frames arriving on the channel reach the registered
 * business. Data the business sends is stamped with the device and secondary ids and handed to the
 * transport off the calling thread.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncClientV1Test {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TestHost host = new TestHost();
    private final TestSender transport = new TestSender();
    private final List<PushMessage> received = new CopyOnWriteArrayList<>();

    /**
     * Each test uses its own channel id, since the channel manager instance is shared.
     */
    private SyncClientV1 client(int channelId) {
        SyncConfig config = new SyncConfig();
        config.host = host;
        config.transport = transport;
        config.channelId = channelId;
        return new SyncClientV1(context, config);
    }

    @Test
    public void framesReachTheBusinessAndItsDataReachesTheSender() throws Exception {
        host.secondaryId = "user-1";
        SyncClientV1 client = client(1001);
        client.start("device-1");
        Business business = client.registerBusiness(new BusinessRequest(12, received::add));
        WsChannel channel = WsChannelManager.getInstance(context);
        channel.registerChannel(new ChannelConfig(1001));

        // A frame for business 12, delivered through the channel's event listener, reaches that
        // business's callback.
        channel.getEventListener().onData(1001, WsChannelTest.frame(12, "hello"));
        assertEquals("hello", received.get(0).payload);

        business.sendData("up".getBytes());
        // Sending is asynchronous, so the test waits for the transport to see the data.
        OutgoingMessage sent = transport.awaitData("up");
        assertEquals("device-1", sent.deviceId);
        assertEquals("user-1", sent.secondaryId);
        assertTrue(new String(transport.sent.get(0).data).contains("\"deviceId\":\"device-1\""));
        business.sendData("more".getBytes());
        transport.awaitData("more");
        // After a second send, "up" still appears once, so earlier data is not sent again.
        assertEquals(1, transport.sent.stream().filter(m -> m.data != null && "up".equals(new String(m.data))).count());
        assertEquals(List.of(business), List.copyOf(client.getBusinesses()));
    }

    @Test
    public void dataIsDroppedWhileNoDeviceIdIsKnown() throws Exception {
        SyncClientV1 client = client(1002);
        client.registerBusiness(new BusinessRequest(13, received::add)).sendData("early".getBytes());
        CountDownLatch drained = new CountDownLatch(1);
        // The executor runs tasks in order on one thread, so by the time this latch task runs, the
        // earlier send task has run too. The short sleep leaves room for any later hand-off.
        ExecutorUtils.execute(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertTrue(transport.sent.isEmpty());
    }

    @Test
    public void aSecondStartStartsCompensationOnce() {
        SyncClientV1 client = client(1003);
        client.start("device-3");
        // Starting twice signals the host ready only once.
        client.start("device-3");
        assertEquals(1, host.ready.size());
    }
}
