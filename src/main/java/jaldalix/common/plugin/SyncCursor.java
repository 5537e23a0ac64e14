/*
 * A Room row in sync_cursor, keyed by sync id and device id together.
 */
package jaldalix.common.plugin;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * How far one device has read one sync id.
 */
@Entity(tableName = "sync_cursor", primaryKeys = {"syncId", "did"})
public class SyncCursor {
    public long syncId;
    // did defaults to empty because it is part of the primary key, which Room requires to be
    // non-null.
    @NonNull
    public String did = "";
    public String key;
    public String uid;
    public SyncType type;
    public long position;
    public long eventId;
}
