/*
 * Carries no state or behavior beyond its type.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * What SyncClientV2 registers under ReceiverApi.
 */
public class PushReceiver implements ReceiverApi {
    public PushReceiver(Context context) {
    }
}
