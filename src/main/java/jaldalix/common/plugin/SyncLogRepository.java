/*
 * The single storage contract that the plug-in's code works against. It covers snapshots and their
 * logs, download cursors, queued outgoing events and business info. Most reads are keyed by sync
 * id, device id and uid, or the outgoing message key.
 */
package jaldalix.common.plugin;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The plug-in's persistence: snapshots, sync logs, cursors, outgoing messages and business info.
 */
public interface SyncLogRepository {
    SnapshotEntity querySnapshot(long syncId, long cursor);

    boolean saveSnapshotLog(SnapshotEntity snapshotEntity, SyncLog syncLog);

    boolean saveSnapshotLogs(SnapshotEntity snapshotEntity, SyncLog[] syncLogs);

    SyncCursor queryCursor(String key);

    void storeCursor(SyncLog[] syncLogs, SyncCursor syncCursor);

    boolean deleteSyncLog(SyncLog syncLog);

    List<SnapshotEntity> getAllSnapshots();

    void deleteSnapshot(SnapshotEntity snapshotEntity);

    Collection<SyncIdCursorEntry> queryCurrentSyncIdAndCursor(String key, String uid);

    boolean clearDownloadSyncId(long syncId);

    void saveBusinessAndCursor(SyncCursor syncCursor, BusinessInfo[] businessInfos);

    /**
     * UploadManagerImpl stores each enqueued business message through this call, on its handler
     * thread.
     */
    void insertSyncEvent(OutgoingMessage outgoingMessage);

    /**
     * UploadManagerImpl reads one batch here, with sync id 0 and a limit of 50.
     */
    List<OutgoingMessage> queryEvents(long syncId, int limit);

    SyncCursor queryCursorWithDid(SyncType syncType, String did, String uid);

    List<SnapshotEntity> querySnapshots(long syncId);

    List<SyncLog> queryLogs(long syncId, int offset, int limit);

    List<SyncLog> queryByKeyAndTime(String key, String uid, long time);

    /**
     * Takes a start and an end bound, like deleteEvents.
     */
    void deleteLogRange(long start, long end);

    void clearEvents();

    List<BusinessInfo> queryBusinessInfo(Set<Long> ids);

    boolean updateUploadCursor(List<OutgoingMessage> messages, SyncCursor syncCursor);

    /**
     * UploadManagerImpl passes the first and last ids of the batch it just sent.
     */
    void deleteEvents(long start, long end);

    List<OutgoingMessage> queryEventPage(SyncType syncType, String did, String uid, int limit);

    List<OutgoingMessage> queryEventsByKey(SyncType syncType, String key, int limit);
}
