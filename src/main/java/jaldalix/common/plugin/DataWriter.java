/*
 * CompensatorService passes the registered instance to WsFirstCompensator.
 */
package jaldalix.common.plugin;

import java.util.List;

/**
 * Sends sync cursors up; an empty list is a heartbeat.
 */
public interface DataWriter {
    void write(List<SyncCursor> cursors);
}
