/*
 * Room DAO that reads and clears rows of the snapshot table by syncId and cursor.
 */
package com.bytedance.sync.persistence;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import jaldalix.common.plugin.SnapshotEntity;

@Dao
public interface SnapshotDao {
    /**
     * Returns null when no row has that syncId and cursor pair.
     */
    @Query("SELECT * FROM snapshot WHERE syncId = :syncId AND cursor = :cursor")
    SnapshotEntity query(long syncId, long cursor);

    @Query("SELECT * FROM snapshot")
    List<SnapshotEntity> queryAll();

    /**
     * The rows of one sync come back in ascending cursor order.
     */
    @Query("SELECT * FROM snapshot WHERE syncId = :syncId ORDER BY cursor")
    List<SnapshotEntity> queryBySyncId(long syncId);

    @Query("DELETE FROM snapshot WHERE syncId = :syncId")
    void deleteBySyncId(long syncId);
}
