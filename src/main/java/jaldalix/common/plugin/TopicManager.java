/*
 * Exposes no methods; here it is only passed to MessageRouter.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * What SyncClientV1 hands its MessageRouter.
 */
public class TopicManager {
    public TopicManager(Context context, SyncConfig config, ConnectionStateManager connectionManager, MessageFilter filter) {
    }
}
