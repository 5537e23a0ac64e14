/*
 * Drives the compensators and the pull poller against a background looper whose clock Robolectric
 * advances by hand. It records every batch of cursors written and every sync or poll request sent.
 * Both provider fields hand out that one looper, so tasks posted by the code and by the helpers
 * share a single timeline. The cursor helper registers device info and a cursor store in the
 * shared service registry, where pulls look them up.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.common.wschannel.event.ConnectEvent;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Polls run on a HandlerThread looper, as the plug-in's do, against Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class CompensationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TestHost host = new TestHost();
    /**
     * One entry per write. An empty list is a write with no cursors, and a two-element list is a
     * pull of both stored cursors.
     */
    private final List<List<SyncCursor>> writes = new CopyOnWriteArrayList<>();
    private final DataWriter writer = writes::add;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final SyncSender sender = new SyncSender() {
        @Override
        public void sendSync() {
            requests.add("sync");
        }

        @Override
        public void sendPoll() {
            requests.add("poll");
        }
    };
    /**
     * Only the channel is set, so every interval used below is a default.
     */
    private final SyncConfig config = new Gson().fromJson("{\"channel\":1}", SyncConfig.class);
    private HandlerThread thread;
    private Looper looper;
    private HandlerProvider<Looper> looperProvider;
    private HandlerProvider<Handler> handlerProvider;

    @Before
    public void setUp() {
        thread = new HandlerThread("compensation");
        thread.start();
        looper = thread.getLooper();
        looperProvider = new HandlerProvider<Looper>() {
            @Override
            protected Looper create(Object... args) {
                return looper;
            }
        };
        handlerProvider = new HandlerProvider<Handler>() {
            @Override
            protected Handler create(Object... args) {
                return new Handler(looper);
            }
        };
    }

    @After
    public void tearDown() {
        thread.quit();
    }

    private void onLooper(Runnable task) {
        // Posting and then idling runs the task and anything else already due, but nothing
        // scheduled for later.
        handlerProvider.get().post(task);
        shadowOf(looper).idle();
    }

    private void advance(long seconds) {
        // Runs in time order every task that falls due within the span, including tasks those
        // tasks post.
        shadowOf(looper).idleFor(Duration.ofSeconds(seconds));
    }

    private SyncLogStore storeWithCursors(String did) {
        DeviceInfoManager deviceInfo = new DeviceInfoManager(context, host);
        deviceInfo.setDeviceId(did);
        ServiceRegistry.register(DeviceInfoProvider.class, deviceInfo);
        SyncLogStore store = new SyncLogStore(context);
        ServiceRegistry.register(SyncLogRepository.class, store);
        // Cursors are stored on the looper with syncIds 1 and 2 and a key equal to the device id.
        // The did is the device id with the syncId appended, for example dev-11 and dev-12.
        onLooper(() -> {
            for (long syncId = 1; syncId <= 2; syncId++) {
                SyncCursor cursor = new SyncCursor();
                cursor.syncId = syncId;
                cursor.key = did;
                cursor.did = did + syncId;
                cursor.type = SyncType.Device;
                store.storeCursor(new SyncLog[0], cursor);
            }
        });
        return store;
    }

    @Test
    public void wsFirstHeartbeatsOverHttpsThenPullsAndSwitchesOnceTheWsStaysUp() {
        storeWithCursors("dev-1");
        ChannelStore store = new ChannelStore();
        // The dispatcher is forced to report disabled.
        WsChannel channel = new WsChannel(context, looper, new WsStorage(context), store,
                new ChannelDispatcher(context, store), new WsDispatcher(context, null) {
                    @Override
                    public boolean isEnabled() {
                        return false;
                    }
                });
        WsFirstCompensator compensator = new WsFirstCompensator(host, looperProvider, writer,
                new ConnectionStateManager(new ChannelConfig(911)), new WsComponents(channel));

        // Starting writes one empty batch at once. The next comes after exactly 60 seconds: 59
        // seconds add nothing and the 60th adds it.
        onLooper(() -> compensator.start(config, false));
        assertEquals(1, writes.size());
        assertTrue(writes.get(0).isEmpty());
        advance(59);
        assertEquals(1, writes.size());
        advance(1);
        assertEquals(2, writes.size());

        // Once the compensator is ready to poll, a pull writes both stored cursors immediately.
        onLooper(compensator::onReadyToPoll);
        assertEquals(3, writes.size());
        assertEquals(2, writes.get(2).size());

        channel.attachClient(new TestClient(911));
        // A connect on channel 911 starts the switch, and 5 seconds covers the default ws check
        // delay. After that, nothing is written for 305 seconds, and the first poll carrying both
        // cursors comes before 605 seconds.
        ChannelMonitor.forChannel(911).onConnectEvent(new ConnectEvent(911, ConnectionState.CONNECTED));
        advance(5);
        advance(300);
        assertEquals(3, writes.size());
        advance(300);
        assertEquals(4, writes.size());
        assertEquals(2, writes.get(3).size());

        // Nothing is written for an hour after destroy, so every scheduled write was removed.
        onLooper(compensator::destroy);
        advance(3600);
        assertEquals(4, writes.size());
    }

    @Test
    public void aFlipBackBeforeTheDelayKeepsTheCurrentCompensator() {
        host.foreground = false;
        ConnectionStateManager connection = new ConnectionStateManager(new ChannelConfig(912));
        ChannelStore store = new ChannelStore();
        WsChannel channel = new WsChannel(context, looper, new WsStorage(context), store,
                new ChannelDispatcher(context, store), new WsDispatcher(context, null));
        WsFirstCompensator compensator = new WsFirstCompensator(host, looperProvider, writer, connection,
                new WsComponents(channel));
        onLooper(() -> compensator.start(config, false));

        // The connection flips back after 3 seconds, inside the 5-second check delay, so the
        // current compensator stays. By 300 seconds after start, exactly one more empty write has
        // been made.
        compensator.onConnectionChanged(true);
        advance(3);
        compensator.onConnectionChanged(false);
        advance(297);
        assertEquals(2, writes.size());
        assertTrue(writes.get(1).isEmpty());

        // A destroy while a switch is pending cancels it, so nothing polls afterwards.
        compensator.onConnectionChanged(true);
        onLooper(compensator::destroy);
        advance(3600);
        assertEquals(2, writes.size());
    }

    @Test
    public void wsConnectedUpdateConfigKeepsThePollerAndNegativeIntervalsStop() {
        storeWithCursors("dev-2");
        // This compensator posts through the handler provider instead of taking the looper.
        WsConnectedCompensator compensator = new WsConnectedCompensator(host, handlerProvider, writer);
        onLooper(() -> compensator.start(config, false));
        onLooper(compensator::onReadyToPoll);
        assertEquals(2, writes.size());

        SyncConfig faster = new Gson().fromJson("{\"background_poll\":10}", SyncConfig.class);
        // Only two writes land in the next 610 seconds, the last with both cursors. A 10-second
        // interval applied at once would give about sixty, so the poll already scheduled keeps its
        // old delay and the new interval follows it.
        onLooper(() -> compensator.updateConfig(faster));
        advance(600);
        advance(10);
        assertEquals(4, writes.size());
        assertEquals(2, writes.get(3).size());

        SyncConfig stopped = new Gson().fromJson("{\"background_poll\":-1}", SyncConfig.class);
        // With a negative interval, the poll already due within 10 seconds still runs once, and
        // nothing is rescheduled for an hour.
        onLooper(() -> compensator.updateConfig(stopped));
        advance(10);
        advance(3600);
        assertEquals(5, writes.size());
    }

    @Test
    public void pullPollerWritesNothingWithoutDeviceInfoOrCursors() {
        storeWithCursors("dev-3");
        Poller.PollIntervals intervals = new Poller.PollIntervals();
        PullPoller poller = new PullPoller(host, writer, handlerProvider, intervals);
        // A provider that returns no device info makes the poll write nothing, not even an empty
        // batch.
        ServiceRegistry.register(DeviceInfoProvider.class, new DeviceInfoManager(context, host) {
            @Override
            public DeviceInfo getDeviceInfo() {
                return null;
            }
        });
        onLooper(poller::poll);
        // A device id with no stored cursors also writes nothing.
        DeviceInfoManager other = new DeviceInfoManager(context, host);
        other.setDeviceId("dev-without-cursors");
        ServiceRegistry.register(DeviceInfoProvider.class, other);
        onLooper(poller::poll);
        assertTrue(writes.isEmpty());
    }

    @Test
    public void wsConnectedV2SyncsThenPollsAfterRestartAndPushesDelayThePoll() {
        // Requests go to the sender, not the writer, and false here means the first request is not
        // skipped.
        WsConnectedCompensatorV2 compensator = new WsConnectedCompensatorV2(host, handlerProvider, sender, false);
        compensator.start(config, false);
        shadowOf(looper).idle();
        assertEquals(List.of("sync"), requests);
        // A second sync follows 300 seconds later.
        advance(300);
        assertEquals(List.of("sync", "sync"), requests);

        // No sync follows the restart. The pushes at 400 seconds move the poll to 600 seconds
        // after them, so it lands at exactly 1000 and not at 999.
        compensator.restart();
        advance(400);
        compensator.dispatch(new PushMessage(1, "data"));
        compensator.dispatch(new PushMessage(1, ""));
        advance(599);
        assertEquals(2, requests.size());
        advance(1);
        assertEquals(List.of("sync", "sync", "poll"), requests);

        compensator.restart();
        // The restart schedules a poll 600 seconds out. The negative background interval lets that
        // poll run and stops any after it.
        compensator.updateConfig(new Gson().fromJson("{\"background_poll\":-1}", SyncConfig.class));
        advance(600);
        assertEquals(List.of("sync", "sync", "poll", "poll"), requests);
        advance(3600);
        assertEquals(4, requests.size());
    }

    @Test
    public void v2SkipsTheFirstRequestWhenAskedAndDestroyLeavesNothingPosted() {
        // The host is in the background, the first request is skipped and background sync is 100
        // seconds, so the only sync comes at 100 seconds.
        host.foreground = false;
        WsConnectedCompensatorV2 compensator = new WsConnectedCompensatorV2(host, handlerProvider, sender, true);
        compensator.start(new Gson().fromJson("{\"background_sync\":100}", SyncConfig.class), false);
        advance(100);
        assertEquals(List.of("sync"), requests);
        // Destroy is called off the looper, and nothing further is sent for an hour after it.
        compensator.destroy();
        advance(3600);
        assertEquals(1, requests.size());
    }
}
