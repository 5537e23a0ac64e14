package jaldalix.common.plugin;

import android.content.Context;

/**
 * Registered under HeartbeatApi; nothing reads it yet.
 */
public class HeartbeatSender implements HeartbeatApi {
    public HeartbeatSender(Context context, SyncConfig config, MessageDispatcher dispatcher) {
    }
}
