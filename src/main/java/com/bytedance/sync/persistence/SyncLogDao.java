/*
 * Room DAO over three tables: sync_log, snapshot and sync_cursor. Room generates the abstract
 * methods. The concrete @Transaction methods combine generated inserts, so a snapshot or cursor
 * and its logs are kept together or not at all. Every insert uses REPLACE, so a row whose primary
 * key already exists is overwritten rather than failing.
 */
package com.bytedance.sync.persistence;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import jaldalix.common.plugin.QueryOrder;
import jaldalix.common.plugin.SnapshotEntity;
import jaldalix.common.plugin.SyncCursor;
import jaldalix.common.plugin.SyncLog;
import jaldalix.common.plugin.SyncType;

@Dao
public abstract class SyncLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertSnapshot(SnapshotEntity snapshotEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertLogs(SyncLog[] syncLogs);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveCursor(SyncCursor syncCursor);

    /**
     * Returns true whenever it returns; a failing insert throws instead, and the transaction rolls
     * back.
     */
    @Transaction
    public boolean saveSnapshotLogs(SnapshotEntity snapshotEntity, SyncLog[] syncLogs) {
        insertSnapshot(snapshotEntity);
        insertLogs(syncLogs);
        return true;
    }

    /**
     * Writes the cursor first and then the logs, inside one transaction, so a failure in either
     * leaves neither saved.
     */
    @Transaction
    public void saveCursorAndLogs(SyncCursor syncCursor, SyncLog[] syncLogs) {
        saveCursor(syncCursor);
        insertLogs(syncLogs);
    }

    /**
     * LIMIT 1 returns a single row even if several rows share the key, and null when none does;
     * queryCursors returns them all.
     */
    @Query("SELECT * FROM sync_cursor WHERE `key` = :key LIMIT 1")
    public abstract SyncCursor queryCursor(String key);

    @Query("SELECT * FROM sync_cursor WHERE `key` = :key")
    public abstract List<SyncCursor> queryCursors(String key);

    /**
     * uid IS :uid lets a null uid match rows whose uid is null, which = would not.
     */
    @Query("SELECT * FROM sync_cursor WHERE type = :syncType AND did = :did AND uid IS :uid LIMIT 1")
    public abstract SyncCursor queryCursorByDid(SyncType syncType, String did, String uid);

    /**
     * Updates every cursor row of that did, across all types and uids.
     */
    @Query("UPDATE sync_cursor SET eventId = :eventId WHERE did = :did")
    public abstract void updateEventId(String did, long eventId);

    @Query("DELETE FROM sync_cursor WHERE syncId = :syncId")
    public abstract void deleteCursorsBySyncId(long syncId);

    @Delete
    public abstract int deleteLogs(SyncLog[] syncLogs);

    @Delete
    public abstract void deleteSnapshot(SnapshotEntity snapshotEntity);

    @Query("DELETE FROM sync_log WHERE syncId = :syncId")
    public abstract void deleteLogsBySyncId(long syncId);

    /**
     * Inclusive of both ends, as BETWEEN is.
     */
    @Query("DELETE FROM sync_log WHERE id BETWEEN :start AND :end")
    public abstract void deleteLogRange(long start, long end);

    /**
     * Pages in id order: offset 20 with limit 10 returns the 21st to 30th logs of that sync.
     */
    @Query("SELECT * FROM sync_log WHERE syncId = :syncId ORDER BY id LIMIT :limit OFFSET :offset")
    public abstract List<SyncLog> queryLogs(long syncId, int offset, int limit);

    /**
     * Logs of key for uid from time on; OneByOne, the only order, reads them oldest first.
     */
    public List<SyncLog> queryLogsByKey(String key, String uid, long time, QueryOrder order) {
        // Whatever order is passed, the logs come back sorted by id.
        return queryLogsByKeyInOrder(key, uid, time);
    }

    /**
     * timestamp >= :time also returns logs stamped exactly at time.
     */
    @Query("SELECT * FROM sync_log WHERE `key` = :key AND uid IS :uid AND timestamp >= :time ORDER BY id")
    abstract List<SyncLog> queryLogsByKeyInOrder(String key, String uid, long time);
}
