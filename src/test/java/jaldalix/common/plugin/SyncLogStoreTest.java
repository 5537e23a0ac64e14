/*
 * Exercises SyncLogStore against the Robolectric application context, with every store call sent
 * through off() to one worker thread, since the class comment says Room refuses the main thread.
 * Small builders make log, cursor, snapshot and outgoing-message rows with key "k" and user "u1"
 * fixed, so queries by those values find them. Each test writes rows and reads them back through
 * the store's query methods. Together they check counts and kept fields, which cursor wins per
 * syncId, the removal of one syncId from every table, rollback of an upload-cursor update, and
 * empty answers.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Room refuses the main thread, so every call runs on a worker, as the plug-in's loopers do. */
@RunWith(RobolectricTestRunner.class)
public class SyncLogStoreTest {
    /**
     * A single thread runs every call of a test in the order it was submitted; stopWorker ends it
     * after each test.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * JUnit makes a new instance of this class for each test method, so each test builds its own
     * store.
     */
    private final SyncLogStore store = new SyncLogStore(RuntimeEnvironment.getApplication());

    @After
    public void stopWorker() {
        // shutdownNow also interrupts a call still running, so a worker left busy by a failed test
        // does not outlive it.
        worker.shutdownNow();
    }

    /**
     * Blocks until the call finishes on the worker. get rethrows any failure, assertion errors
     * included, wrapped in an ExecutionException, so an assertion failing inside the lambda still
     * fails the test.
     */
    private <T> T off(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }

    /**
     * The uid is always u1, the user that queryByKeyAndTime and the cursor queries ask for.
     */
    private static SyncLog log(long syncId, String key, long timestamp) {
        SyncLog log = new SyncLog();
        log.syncId = syncId;
        log.key = key;
        log.uid = "u1";
        log.timestamp = timestamp;
        return log;
    }

    /**
     * The key is always k, which queryCursor("k") and queryCurrentSyncIdAndCursor("k", ...) look
     * up; tests that need another key overwrite it.
     */
    private static SyncCursor cursor(long syncId, String did, String uid, SyncType type, long position) {
        SyncCursor cursor = new SyncCursor();
        cursor.syncId = syncId;
        cursor.key = "k";
        cursor.did = did;
        cursor.uid = uid;
        cursor.type = type;
        cursor.position = position;
        return cursor;
    }

    private static SnapshotEntity snapshot(long syncId, long at) {
        SnapshotEntity snapshot = new SnapshotEntity();
        snapshot.syncId = syncId;
        snapshot.cursor = at;
        snapshot.data = new byte[]{1, 2};
        return snapshot;
    }

    /**
     * A Device-typed message for key k and user u1, carrying payload {7}, which the rollback test
     * checks is kept.
     */
    private static OutgoingMessage message(long syncId, String did) {
        OutgoingMessage message = new OutgoingMessage();
        message.syncId = syncId;
        message.key = "k";
        message.deviceId = did;
        message.secondaryId = "u1";
        message.type = SyncType.Device;
        message.data = new byte[]{7};
        return message;
    }

    @Test
    public void keepsWhatItIsGivenAcrossItsTables() throws Exception {
        off(() -> {
            // Two logs at timestamps 100 and 200 come with a snapshot at cursor 10. The log at 300
            // stored with the cursor below makes three logs for syncId 1.
            assertTrue(store.saveSnapshotLogs(snapshot(1, 10), new SyncLog[]{log(1, "k", 100), log(1, "k", 200)}));
            store.storeCursor(new SyncLog[]{log(1, "k", 300)}, cursor(1, "d1", "u1", SyncType.Device, 10));
            store.insertSyncEvent(message(1, "d1"));
            BusinessInfo info = new BusinessInfo();
            info.businessId = 5;
            info.info = "five";
            // Key "b" keeps this User cursor apart from the Device cursor under k, so
            // queryCursor("k") still returns position 10.
            SyncCursor userCursor = cursor(2, "d1", "u1", SyncType.User, 3);
            userCursor.key = "b";
            store.saveBusinessAndCursor(userCursor, new BusinessInfo[]{info});

            assertArrayEquals(new byte[]{1, 2}, store.querySnapshot(1, 10).data);
            assertEquals(1, store.getAllSnapshots().size());
            assertEquals(3, store.queryLogs(1, 0, 10).size());
            // Two of the logs at 100, 200 and 300 match time 200. A strict bound could match only
            // one, so 200 itself counts.
            assertEquals(2, store.queryByKeyAndTime("k", "u1", 200).size());
            assertEquals(10, store.queryCursor("k").position);
            assertEquals(3, store.queryCursorWithDid(SyncType.User, "d1", "u1").position);
            assertEquals(1, store.queryEvents(1, 10).size());
            assertEquals(1, store.queryEventPage(SyncType.Device, "d1", "u1", 10).size());
            assertEquals(1, store.queryEventsByKey(SyncType.Device, "k", 10).size());
            // Id 6 has no row, so only business 5 comes back and the unknown id is skipped.
            assertEquals("five", store.queryBusinessInfo(Set.of(5L, 6L)).get(0).info);

            // Two of the three logs of syncId 1 go and one stays.
            store.deleteLogRange(1, 2);
            assertEquals(1, store.queryLogs(1, 0, 10).size());
            // Deletes the row as read back from the store, not the object the builder made.
            store.deleteSnapshot(store.querySnapshot(1, 10));
            store.clearEvents();
            assertTrue(store.getAllSnapshots().isEmpty());
            assertTrue(store.queryEvents(1, 10).isEmpty());
            return null;
        });
    }

    @Test
    public void currentCursorsKeepTheHighestPositionPerSyncIdAndOnlyThisUsersUserCursors() throws Exception {
        // Three Device cursors of u1, for syncIds 1 to 3, a User cursor of u1 on syncId 1 at
        // position 3, and a User cursor of another user on syncId 1 at position 8.
        Map<Long, Long> positions = off(() -> {
            store.storeCursor(new SyncLog[0], cursor(1, "A", "u1", SyncType.Device, 5));
            store.storeCursor(new SyncLog[0], cursor(2, "A", "u1", SyncType.Device, 9));
            store.storeCursor(new SyncLog[0], cursor(3, "A", "u1", SyncType.Device, 7));
            store.storeCursor(new SyncLog[0], cursor(1, "B", "u1", SyncType.User, 3));
            store.storeCursor(new SyncLog[0], cursor(1, "C", "other", SyncType.User, 8));
            Map<Long, Long> bySyncId = new TreeMap<>();
            for (SyncIdCursorEntry entry : store.queryCurrentSyncIdAndCursor("k", "u1")) {
                bySyncId.put(entry.syncId, entry.position);
            }
            return bySyncId;
        });
        // For syncId 1, u1's Device cursor at 5 beats u1's User cursor at 3. The other user's
        // cursor at 8 is higher but is left out.
        assertEquals(Map.of(1L, 5L, 2L, 9L, 3L, 7L), positions);
    }

    @Test
    public void clearDownloadSyncIdRemovesOneSyncIdFromEveryTable() throws Exception {
        off(() -> {
            store.storeCursor(new SyncLog[]{log(1, "k", 1)}, cursor(1, "A", "u1", SyncType.Device, 1));
            store.storeCursor(new SyncLog[]{log(2, "k", 1)}, cursor(2, "A", "u1", SyncType.Device, 1));
            // Each saveSnapshotLog adds one more log, so syncIds 1 and 2 both end up with two
            // logs.
            store.saveSnapshotLog(snapshot(1, 1), log(1, "k", 2));
            store.saveSnapshotLog(snapshot(2, 1), log(2, "k", 2));

            assertTrue(store.clearDownloadSyncId(1));
            assertTrue(store.querySnapshots(1).isEmpty());
            assertTrue(store.queryLogs(1, 0, 10).isEmpty());
            // Only syncId 2's cursor is left under key k.
            assertEquals(2, store.queryCurrentSyncIdAndCursor("k", "u1").iterator().next().syncId);
            assertEquals(1, store.querySnapshots(2).size());
            assertEquals(2, store.queryLogs(2, 0, 10).size());
            return null;
        });
    }

    @Test
    public void updateUploadCursorRollsBackWithoutACursor() throws Exception {
        off(() -> {
            store.storeCursor(new SyncLog[0], cursor(1, "A", "u1", SyncType.Device, 1));
            store.insertSyncEvent(message(1, "A"));
            // Copied so that the payload of the stored row can be changed from 7 to 9 before it is
            // handed back.
            List<OutgoingMessage> stored = new ArrayList<>(store.queryEvents(1, 10));
            stored.get(0).data = new byte[]{9};

            // With a null cursor the update returns false and nothing is kept: the stored payload
            // still reads 7.
            assertFalse(store.updateUploadCursor(stored, null));
            assertArrayEquals(new byte[]{7}, store.queryEvents(1, 10).get(0).data);

            SyncCursor moved = cursor(1, "A", "u1", SyncType.Device, 1);
            moved.eventId = 42;
            // With a cursor, the message and the cursor are written together: the payload becomes
            // 9 and the cursor for k gets eventId 42.
            assertTrue(store.updateUploadCursor(stored, moved));
            assertArrayEquals(new byte[]{9}, store.queryEvents(1, 10).get(0).data);
            assertEquals(42, store.queryCursor("k").eventId);
            return null;
        });
    }

    @Test
    public void emptyAnswersForNoIdsAndForNothingDeleted() throws Exception {
        off(() -> {
            // An empty id set gives an empty list.
            assertEquals(Collections.emptyList(), store.queryBusinessInfo(Set.of()));

            store.saveSnapshotLog(snapshot(1, 1), log(1, "k", 1));
            SyncLog stored = store.queryLogs(1, 0, 1).get(0);
            assertTrue(store.deleteSyncLog(stored));
            // The row is already gone, so a second delete returns false.
            assertFalse(store.deleteSyncLog(stored));
            return null;
        });
    }
}
