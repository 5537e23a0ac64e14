package jaldalix.common.plugin;

import android.content.Context;

/**
 * Registered under ReceiverApi; nothing reads it yet.
 */
public class PushReceiver implements ReceiverApi {
    public PushReceiver(Context context) {
    }
}
