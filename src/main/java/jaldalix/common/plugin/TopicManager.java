package jaldalix.common.plugin;

import android.content.Context;

/**
 * Registered with the router; nothing reads it yet.
 */
public class TopicManager {
    public TopicManager(Context context, SyncConfig config, ConnectionStateManager connectionManager, MessageFilter filter) {
    }
}
