/*
 * Has no fields, and its constructor stores nothing, so every instance is alike.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * What both sync clients register under ConnectivityApi.
 */
public class ConnectivityStore implements ConnectivityApi {
    public ConnectivityStore(Context context) {
    }
}
