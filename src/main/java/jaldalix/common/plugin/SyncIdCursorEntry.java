/*
 * A plain read result with public fields.
 */
package jaldalix.common.plugin;

/**
 * The current cursor of one sync id on one device.
 */
public class SyncIdCursorEntry {
    public long syncId;
    public String uid;
    public SyncType type;
    public String did;
    public long position;

    @Override
    public String toString() {
        // Every field is printed, and null fields print as null.
        return "SyncIdCursorEntry{syncId=" + syncId + ", did=" + did + ", uid=" + uid + ", type=" + type
                + ", position=" + position + "}";
    }
}
