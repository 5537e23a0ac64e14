/*
 * A Room row in sync_log with an id assigned on insert. cursor and timestamp are plain values set
 * by whoever builds the row.
 */
package jaldalix.common.plugin;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One received change of a sync id.
 */
@Entity(tableName = "sync_log")
public class SyncLog {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long syncId;
    public String key;
    public String uid;
    public long cursor;
    public long timestamp;
    public byte[] data;
}
