/*
 * A Room row in snapshot, keyed by sync id and cursor together, so one sync id can hold many rows.
 */
package jaldalix.common.plugin;

import androidx.room.Entity;

/**
 * The data of one sync id at one cursor.
 */
@Entity(tableName = "snapshot", primaryKeys = {"syncId", "cursor"})
public class SnapshotEntity {
    public long syncId;
    public long cursor;
    public byte[] data;
}
