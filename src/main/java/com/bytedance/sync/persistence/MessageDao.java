/*
 * Room DAO over the outgoing_message table. Rows are inserted one at a time and read back a page
 * at a time in ascending id order. They are updated in batches and removed by id range or all at
 * once.
 */
package com.bytedance.sync.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import jaldalix.common.plugin.OutgoingMessage;
import jaldalix.common.plugin.SyncType;

@Dao
public interface MessageDao {
    /**
     * Returns the row id that the new row received.
     */
    @Insert
    long insert(OutgoingMessage message);

    @Query("SELECT * FROM outgoing_message WHERE syncId = :syncId ORDER BY id LIMIT :limit")
    List<OutgoingMessage> queryMessages(long syncId, int limit);

    @Update
    int update(List<OutgoingMessage> messages);

    @Query("DELETE FROM outgoing_message")
    void deleteAll();

    /**
     * BETWEEN includes both ends, so deleteRange(5, 7) removes ids 5, 6 and 7.
     */
    @Query("DELETE FROM outgoing_message WHERE id BETWEEN :start AND :end")
    void deleteRange(long start, long end);

    /**
     * IS instead of = lets a null uid match rows whose secondaryId is null.
     */
    @Query("SELECT * FROM outgoing_message WHERE type = :syncType AND deviceId = :did AND secondaryId IS :uid"
            + " ORDER BY id LIMIT :limit")
    List<OutgoingMessage> queryPage(SyncType syncType, String did, String uid, int limit);

    /**
     * key is backquoted because KEY is an SQL keyword.
     */
    @Query("SELECT * FROM outgoing_message WHERE type = :syncType AND `key` = :key ORDER BY id LIMIT :limit")
    List<OutgoingMessage> queryByKey(SyncType syncType, String key, int limit);
}
