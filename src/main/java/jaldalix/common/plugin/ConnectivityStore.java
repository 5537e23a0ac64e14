package jaldalix.common.plugin;

import android.content.Context;

/**
 * Registered under ConnectivityApi; nothing reads it yet.
 */
public class ConnectivityStore implements ConnectivityApi {
    public ConnectivityStore(Context context) {
    }
}
