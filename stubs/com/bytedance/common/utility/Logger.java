package com.bytedance.common.utility;

import android.util.Log;

/**
 * Stand-in for the host's logging utility, over android.util.Log.
 */
public class Logger {
    public static boolean debug() {
        return Log.isLoggable("WsChannelSdk", Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
