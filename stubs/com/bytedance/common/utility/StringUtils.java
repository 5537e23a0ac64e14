package com.bytedance.common.utility;

/**
 * Stand-in for the host's string utility: null-safe equality.
 */
public class StringUtils {
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
