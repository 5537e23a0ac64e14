/*
 * A Room row in outgoing_message. Each sender fills only the fields it needs.
 */
package jaldalix.common.plugin;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One message the plug-in sends up: business data, cursors or a lifecycle report.
 */
@Entity(tableName = "outgoing_message")
public class OutgoingMessage {
    /**
     * With autoGenerate, an id of 0 is replaced by a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long syncId;
    public String key;
    public String deviceId;
    public String secondaryId;
    public SyncType type;
    public byte[] data;
    public long timestamp;
}
