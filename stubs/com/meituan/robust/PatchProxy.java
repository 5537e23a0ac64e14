package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch runtime. No patch is ever installed here, so every call
 * answers null and the original method body runs.
 */
public class PatchProxy {
    /**
     * Always null in this stub, even when a redirect is given, unlike Robust, which returns a
     * PatchProxyResult and runs any installed patch.
     */
    public static PatchProxyResult proxy(Object[] args, Object target, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        return null;
    }
}
