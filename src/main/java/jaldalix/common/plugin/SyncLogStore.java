/*
 * Stores sync data in a Room database named bd_sync_sdk.db and implements SyncLogRepository on top
 * of its snapshot, sync log, business info and message DAOs. The repository methods get the
 * AppDatabase from databaseHolder, which builds it from the stored context. Each method then hands
 * its arguments to one DAO call or to a short group of calls. clearDownloadSyncId,
 * saveBusinessAndCursor and updateUploadCursor each run their steps inside runInTransaction, so
 * those steps commit or roll back together. Some methods catch database exceptions, report them to
 * ExceptionMonitor and return false, null or an empty list, while the others let exceptions reach
 * the caller.
 */
package jaldalix.common.plugin;

import android.content.Context;

import com.bytedance.sync.persistence.AppDatabase;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import androidx.room.Room;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncLogStore implements SyncLogRepository {
    /**
     * Passed to every PatchProxy.proxy call in this class, while each anonymous class declares its
     * own. A non-null proxy result replaces the method's normal work.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Shared by every repository method. Each of them calls get() and checks the result with
     * preCheckCast before using a DAO.
     */
    private final HandlerProvider<AppDatabase> databaseHolder;
    /**
     * Read only by the database factory below, which wraps it again before giving it to Room.
     */
    private final Context mContext;

    public SyncLogStore(Context context) {
        // The caller's context is passed through ZeusTransformUtils under the
        // "jaldalix.plugin.common" name before it is kept. The database builder wraps it once more
        // when the database is opened.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common");
        this.mContext = ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.common");
        // the database is built lazily on first access
        this.databaseHolder = new HandlerProvider() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // jaldalix.common.plugin.HandlerProvider
            public Object create(Object[] args) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "6b88b50e6efdb6a72986524edc71c92a");
                if (result != null) {
                    return result.result;
                }
                return createDatabase(args);
            }

            public AppDatabase createDatabase(Object... args) {
                PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "6b88b50e6efdb6a72986524edc71c92a");
                if (result != null) {
                    return (AppDatabase) result.result;
                }
                // Each call builds a new AppDatabase for bd_sync_sdk.db from the wrapped mContext,
                // and preCheckCast checks the built object before it is returned.
                return (AppDatabase) ZeusTransformUtils.preCheckCast(Room.databaseBuilder((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(SyncLogStore.this.mContext, "jaldalix.plugin.common"), Context.class, "jaldalix.plugin.common"), AppDatabase.class, "bd_sync_sdk.db").build(), AppDatabase.class, "jaldalix.plugin.common");
            }
        };
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public SnapshotEntity querySnapshot(long syncId, long cursor) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(syncId), new Long(cursor)}, this, changeQuickRedirect, false, "3c9046afab212ca842999ce2e8d2a5fd");
        return result != null ? (SnapshotEntity) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).snapshotDao().query(syncId, cursor);
    }

    /**
     * The snapshot and the single log go through saveSnapshotLogs, and the returned boolean is
     * that call's result.
     */
    @Override // jaldalix.common.plugin.SyncLogRepository
    public boolean saveSnapshotLog(SnapshotEntity snapshotEntity, SyncLog syncLog) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{snapshotEntity, syncLog}, this, changeQuickRedirect, false, "6f4495a4bf2d7512fae5580fce2c8a33");
        if (result != null) {
            return ((Boolean) result.result).booleanValue();
        }
        // The single log is wrapped in a one-element array so it can share the batch DAO call.
        return ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().saveSnapshotLogs(snapshotEntity, new SyncLog[]{syncLog});
    }

    /**
     * Same write as saveSnapshotLog, for a whole array of logs in one saveSnapshotLogs call.
     */
    @Override // jaldalix.common.plugin.SyncLogRepository
    public boolean saveSnapshotLogs(SnapshotEntity snapshotEntity, SyncLog[] syncLogs) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{snapshotEntity, syncLogs}, this, changeQuickRedirect, false, "77fc67bd8b19f8e94def68816a2b45b0");
        if (result != null) {
            return ((Boolean) result.result).booleanValue();
        }
        return ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().saveSnapshotLogs(snapshotEntity, syncLogs);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public SyncCursor queryCursor(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, "e2774c7779a89aaaa5bd4382c4d30b76");
        return result != null ? (SyncCursor) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().queryCursor(key);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public void storeCursor(SyncLog[] syncLogs, SyncCursor syncCursor) {
        if (PatchProxy.proxy(new Object[]{syncLogs, syncCursor}, this, changeQuickRedirect, false, "1ff3760e0731b9f651a679470cccdca4") != null) {
            return;
        }
        ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().saveCursorAndLogs(syncCursor, syncLogs);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public boolean deleteSyncLog(SyncLog syncLog) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{syncLog}, this, changeQuickRedirect, false, "1830cb724c6579f5edd5175e285c19b3");
        if (result != null) {
            return ((Boolean) result.result).booleanValue();
        }
        AppDatabase appDatabase = (AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common");
        try {
            return appDatabase.syncLogDao().deleteLogs(new SyncLog[]{syncLog}) > 0;
        } catch (Exception e) {
            ExceptionMonitor.getInstance().ensureNotReachHere(e, "execute sql failed when deleteSyncLog");
            return false;
        }
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<SnapshotEntity> getAllSnapshots() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "acdd496065c7c3f35460b18bcfcf7aa7");
        return result != null ? (List) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).snapshotDao().queryAll();
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public void deleteSnapshot(SnapshotEntity snapshotEntity) {
        if (PatchProxy.proxy(new Object[]{snapshotEntity}, this, changeQuickRedirect, false, "6d68d930b7154a6f865318a3081652df") != null) {
            return;
        }
        ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().deleteSnapshot(snapshotEntity);
    }

    /**
     * Merges the stored cursors for key into one entry per sync id, keeping the highest position,
     * and skips User cursors belonging to another uid. Example: cursors for sync id 1 at positions
     * 5 and 9 and sync id 2 at 3 yield two entries, 1 at 9 and 2 at 3. A null cursor list yields an
     * empty collection.
     */
    @Override // jaldalix.common.plugin.SyncLogRepository
    public Collection<SyncIdCursorEntry> queryCurrentSyncIdAndCursor(String key, String uid) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, uid}, this, changeQuickRedirect, false, "e260491fb29ddee322de164f23136671");
        if (result != null) {
            return (Collection) result.result;
        }
        List<SyncCursor> cursors = ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().queryCursors(key);
        // Keyed by syncId and holding the best entry seen so far for each id.
        Map map = new HashMap<>();
        if (cursors != null) {
            for (Object obj : cursors) {
                SyncCursor syncCursor = (SyncCursor) ZeusTransformUtils.preCheckCast(obj, SyncCursor.class, "jaldalix.plugin.common");
                // user-scoped cursors only count for the given user
                if (syncCursor.type != SyncType.User || UserSyncUtils.isSameUser(syncCursor.uid, uid)) {
                    // The lookup gives null the first time a sync id is seen, which selects the
                    // branch that creates an entry.
                    SyncIdCursorEntry syncIdCursorEntry = (SyncIdCursorEntry) ZeusTransformUtils.preCheckCast(map.get(syncCursor.syncId), SyncIdCursorEntry.class, "jaldalix.plugin.common");
                    if (syncIdCursorEntry == null) {
                        SyncIdCursorEntry newEntry = new SyncIdCursorEntry();
                        copyCursor(syncCursor, newEntry);
                        map.put(syncCursor.syncId, newEntry);
                    } else if (syncCursor.position > syncIdCursorEntry.position) {
                        // A fresh entry replaces the old one instead of the old one being updated
                        // in place.
                        SyncIdCursorEntry newEntry = new SyncIdCursorEntry();
                        copyCursor(syncCursor, newEntry);
                        map.put(syncCursor.syncId, newEntry);
                    }
                }
            }
        }
        Log.d("queryCurrentSyncIdAndCursor, data = " + map + ",values = " + map.values());
        // The returned collection is the HashMap's live values view, with no defined order among
        // sync ids.
        return map.values();
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public boolean clearDownloadSyncId(final long syncId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(syncId)}, this, changeQuickRedirect, false, "7facbec1ad1591a07691db834c76563f");
        if (result != null) {
            return ((Boolean) result.result).booleanValue();
        }
        final AppDatabase appDatabase = (AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common");
        // A one-element array lets the anonymous Runnable record success, since local variables it
        // captures must be effectively final.
        final boolean[] success = {false};
        try {
            appDatabase.runInTransaction(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override // java.lang.Runnable
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9e352863261e917445dac8f0fea4f794") != null) {
                        return;
                    }
                    appDatabase.snapshotDao().deleteBySyncId(syncId);
                    appDatabase.syncLogDao().deleteLogsBySyncId(syncId);
                    appDatabase.syncLogDao().deleteCursorsBySyncId(syncId);
                    // Set only after all three deletes have run. If any of them throws, the flag
                    // stays false and the exception is caught below.
                    success[0] = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the method reports the error here and returns the flag, which is then
            // false.
            ExceptionMonitor.getInstance().ensureNotReachHere(e, "execute sql failed when clearDownloadSyncId.");
        }
        return success[0];
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public void saveBusinessAndCursor(final SyncCursor syncCursor, final BusinessInfo[] businessInfos) {
        if (PatchProxy.proxy(new Object[]{syncCursor, businessInfos}, this, changeQuickRedirect, false, "6de1aaaa1338005e14d3949a89b56a32") != null) {
            return;
        }
        ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).runInTransaction(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // java.lang.Runnable
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e826a1c0beb79371fc8683e70bb595d8") != null) {
                    return;
                }
                // The database is fetched again through the holder inside run, rather than
                // captured from the enclosing method.
                AppDatabase appDatabase = (AppDatabase) ZeusTransformUtils.preCheckCast(SyncLogStore.this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common");
                appDatabase.businessInfoDao().insertAll(businessInfos);
                appDatabase.syncLogDao().saveCursor(syncCursor);
            }
        });
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public void insertSyncEvent(OutgoingMessage outgoingMessage) {
        if (PatchProxy.proxy(new Object[]{outgoingMessage}, this, changeQuickRedirect, false, "01f0c9da556278dbd6ade9da82d1ceec") != null) {
            return;
        }
        ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).messageDao().insert(outgoingMessage);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<OutgoingMessage> queryEvents(long syncId, int limit) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(syncId), new Integer(limit)}, this, changeQuickRedirect, false, "655a0b9bdeb51b3adf9c39d185bb4bab");
        return result != null ? (List) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).messageDao().queryMessages(syncId, limit);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public SyncCursor queryCursorWithDid(SyncType syncType, String did, String uid) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{syncType, did, uid}, this, changeQuickRedirect, false, "0860f35caa0b0bcc82c11d9ce65e6254");
        if (result != null) {
            return (SyncCursor) result.result;
        }
        AppDatabase appDatabase = (AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common");
        try {
            return appDatabase.syncLogDao().queryCursorByDid(syncType, did, uid);
        } catch (Exception e) {
            ExceptionMonitor.getInstance().ensureNotReachHere(e, "execute sql failed when queryCursorWithDid");
            e.printStackTrace();
            return null;
        }
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<SnapshotEntity> querySnapshots(long syncId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(syncId)}, this, changeQuickRedirect, false, "50060633c619e249501d9a24e4cee77a");
        if (result != null) {
            return (List) result.result;
        }
        AppDatabase appDatabase = (AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common");
        try {
            return appDatabase.snapshotDao().queryBySyncId(syncId);
        } catch (Exception e) {
            ExceptionMonitor.getInstance().ensureNotReachHere(e, "execute sql failed when querySnapshots");
            e.printStackTrace();
            return null;
        }
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<SyncLog> queryLogs(long syncId, int offset, int limit) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(syncId), new Integer(offset), new Integer(limit)}, this, changeQuickRedirect, false, "5b599ac7b99ef98ff6c9ab3ae6228ca2");
        return result != null ? (List) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().queryLogs(syncId, offset, limit);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<SyncLog> queryByKeyAndTime(String key, String uid, long time) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, uid, new Long(time)}, this, changeQuickRedirect, false, "497e0cccc0a9b9c249665126a2c3c889");
        return result != null ? (List) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().queryLogsByKey(key, uid, time, QueryOrder.OneByOne);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public void deleteLogRange(long start, long end) {
        if (PatchProxy.proxy(new Object[]{new Long(start), new Long(end)}, this, changeQuickRedirect, false, "93fccdedc65aa708906f6169b33c19bd") != null) {
            return;
        }
        ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).syncLogDao().deleteLogRange(start, end);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public void clearEvents() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c009656cbf028c2ab1c5b107c169a02e") != null) {
            return;
        }
        ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).messageDao().deleteAll();
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<BusinessInfo> queryBusinessInfo(Set<Long> ids) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ids}, this, changeQuickRedirect, false, "b057387d41975c5693535d9dacc8bc7b");
        if (result != null) {
            return (List) result.result;
        }
        Set wrappedIds = (Set) ZeusTransformUtils.wrapperContextForParams(ids, Set.class, "jaldalix.plugin.common");
        if (wrappedIds != null && !wrappedIds.isEmpty()) {
            AppDatabase appDatabase = (AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common");
            // The set is copied into an array sized to match. For example, ids {3, 7} become a
            // Long[2] for the DAO.
            Long[] idArray = new Long[wrappedIds.size()];
            wrappedIds.toArray(idArray);
            try {
                return appDatabase.businessInfoDao().queryByIds(idArray);
            } catch (Exception e) {
                ExceptionMonitor.getInstance().ensureNotReachHere(e, "execute sql failed when queryBusinessInfo.");
                e.printStackTrace();
                return Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public boolean updateUploadCursor(final List<OutgoingMessage> messages, final SyncCursor syncCursor) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{messages, syncCursor}, this, changeQuickRedirect, false, "8d89231c3a663f2ec5b21d690b89a486");
        if (result != null) {
            return ((Boolean) result.result).booleanValue();
        }
        final List wrappedMessages = (List) ZeusTransformUtils.wrapperContextForParams(messages, List.class, "jaldalix.plugin.common");
        final AppDatabase appDatabase = (AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common");
        // The array gives the Runnable somewhere to store its result, because captured locals must
        // be effectively final.
        final boolean[] success = {false};
        try {
            appDatabase.runInTransaction(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override // java.lang.Runnable
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "db4d166e7f2c28d9907fef3d52d3cb24") != null) {
                        return;
                    }
                    List<OutgoingMessage> messageList = (List) ZeusTransformUtils.wrapperContextForParams(wrappedMessages, List.class, "jaldalix.plugin.common");
                    // If the update changes no rows, the flag is false, yet the transaction still
                    // goes on to update the event id and commits.
                    success[0] = appDatabase.messageDao().update(messageList) > 0;
                    // The return value of updateEventId is ignored. A null syncCursor throws here,
                    // inside the transaction, and the exception lands in the catch below.
                    appDatabase.syncLogDao().updateEventId(syncCursor.did, syncCursor.eventId);
                }
            });
        } catch (Exception e) {
            ExceptionMonitor.getInstance().ensureNotReachHere(e, "execute sql failed when updateUploadCursor");
            e.printStackTrace();
            // This reset is needed because the flag may already be true when updateEventId throws
            // after a successful message update.
            success[0] = false;
        }
        return success[0];
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public void deleteEvents(long start, long end) {
        if (PatchProxy.proxy(new Object[]{new Long(start), new Long(end)}, this, changeQuickRedirect, false, "c811bd5a12eae86d7ebc17d3a6bd2737") != null) {
            return;
        }
        ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).messageDao().deleteRange(start, end);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<OutgoingMessage> queryEventPage(SyncType syncType, String did, String uid, int limit) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{syncType, did, uid, new Integer(limit)}, this, changeQuickRedirect, false, "fae22820db68ab3641420042c3ac3458");
        return result != null ? (List) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).messageDao().queryPage(syncType, did, uid, limit);
    }

    @Override // jaldalix.common.plugin.SyncLogRepository
    public List<OutgoingMessage> queryEventsByKey(SyncType syncType, String key, int limit) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{syncType, key, new Integer(limit)}, this, changeQuickRedirect, false, "49664dcdb86a7d1212c788966a822b02");
        return result != null ? (List) result.result : ((AppDatabase) ZeusTransformUtils.preCheckCast(this.databaseHolder.get(), AppDatabase.class, "jaldalix.plugin.common")).messageDao().queryByKey(syncType, key, limit);
    }

    /**
     * Copies the five cursor fields the merged entry needs. Any other field of SyncIdCursorEntry
     * keeps its default value.
     */
    private void copyCursor(SyncCursor syncCursor, SyncIdCursorEntry syncIdCursorEntry) {
        syncIdCursorEntry.syncId = syncCursor.syncId;
        syncIdCursorEntry.uid = syncCursor.uid;
        syncIdCursorEntry.type = syncCursor.type;
        syncIdCursorEntry.did = syncCursor.did;
        syncIdCursorEntry.position = syncCursor.position;
    }
}
