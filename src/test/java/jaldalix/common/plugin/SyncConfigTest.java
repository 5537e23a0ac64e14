/*
 * Checks how the sync config is read from JSON with Gson: the keys it maps, the defaults kept for
 * missing keys, and the fallback rule for the websocket poll interval.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class SyncConfigTest {
    private final Gson gson = new Gson();

    @Test
    public void readsItsKeysAndKeepsDefaultsForMissingOnes() {
        SyncConfig config = gson.fromJson("{\"channel\":3,\"sync\":10,\"background_poll\":20,"
                + "\"ws_check_delay\":7,\"event_send_delay\":9}", SyncConfig.class);
        assertEquals(3, config.getChannel());
        assertEquals(10, config.getSync());
        assertEquals(20, config.getBackgroundPoll());
        assertEquals(7, config.getWsCheckDelaySeconds());
        assertEquals(9L, config.getEventSendDelay());
        // Keys absent from the JSON keep their defaults: poll and background sync 300, report
        // limit 6144, submit limit 51200.
        assertEquals(300, config.getPoll());
        assertEquals(300, config.getBackgroundSync());
        assertEquals(6144, config.getReportSizeLimit());
        assertEquals(50 * 1024, config.getSubmitSizeLimit());
        assertFalse(config.isChannelInvalid());

        SyncConfig empty = gson.fromJson("{}", SyncConfig.class);
        // An empty object leaves the channel unset, which counts as invalid, and leaves the ws
        // check delay at 5.
        assertTrue(empty.isChannelInvalid());
        assertEquals(5, empty.getWsCheckDelaySeconds());
    }

    @Test
    public void wsPollIntervalFallsBackToPollUnlessPositive() {
        // A missing or zero ws poll interval falls back to poll, 30 here, and is not reported as
        // set. A positive value such as 45 is used as given.
        SyncConfig unset = gson.fromJson("{\"poll\":30}", SyncConfig.class);
        assertEquals(30L, unset.getAndroidWsPollInterval());
        assertFalse(unset.hasAndroidWsPollInterval());

        SyncConfig zero = gson.fromJson("{\"poll\":30,\"android_ws_poll_interval\":0}", SyncConfig.class);
        assertEquals(30L, zero.getAndroidWsPollInterval());
        assertFalse(zero.hasAndroidWsPollInterval());

        assertEquals(45L, gson.fromJson("{\"android_ws_poll_interval\":45}", SyncConfig.class)
                .getAndroidWsPollInterval());
    }
}
