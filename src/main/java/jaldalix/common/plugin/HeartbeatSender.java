/*
 * Holds no state and adds no behavior beyond being a HeartbeatApi.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * What SyncClientV2 registers under HeartbeatApi.
 */
public class HeartbeatSender implements HeartbeatApi {
    public HeartbeatSender(Context context, SyncConfig config, MessageDispatcher dispatcher) {
    }
}
