/*
 * Sends debug and error lines to android.util.Log under one fixed tag, so all plug-in output
 * filters together.
 */
package jaldalix.common.plugin;

/**
 * The plug-in's log, under one tag.
 */
public final class Log {
    private static final String TAG = "SyncSdk";

    private Log() {
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
