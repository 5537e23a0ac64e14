/*
 * Room generates the implementation of this abstract class and of its four DAO getters. The
 * entities list fixes the five tables. Version 1 with exportSchema off means no schema file is
 * written, and no migrations are declared here.
 */
package com.bytedance.sync.persistence;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import jaldalix.common.plugin.BusinessInfo;
import jaldalix.common.plugin.OutgoingMessage;
import jaldalix.common.plugin.SnapshotEntity;
import jaldalix.common.plugin.SyncCursor;
import jaldalix.common.plugin.SyncLog;

/**
 * The plug-in's one Room database, opened by SyncLogStore as "bd_sync_sdk.db".
 */
@Database(entities = {SnapshotEntity.class, SyncLog.class, SyncCursor.class, OutgoingMessage.class,
        BusinessInfo.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract SnapshotDao snapshotDao();

    public abstract SyncLogDao syncLogDao();

    public abstract MessageDao messageDao();

    public abstract BusinessInfoDao businessInfoDao();
}
