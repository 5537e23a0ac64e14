package com.volcengine.zeus.transform;

import android.content.Context;

/**
 * Stand-in for the host's plug-in framework, which wraps objects handed between host and plug-in.
 * Here host and plug-in share one class loader, so objects pass through unchanged.
 */
public class ZeusTransformUtils {
    public static Object wrapperContextForParams(Object obj, Class<?> cls, String plugin) {
        return obj;
    }

    public static Context wrapperContext(Context context, String plugin) {
        return context;
    }

    public static Object preCheckCast(Object obj, Class<?> cls, String plugin) {
        return cls.cast(obj);
    }

    public static boolean instanceOf(Object obj, Class<?> cls) {
        return cls.isInstance(obj);
    }
}
