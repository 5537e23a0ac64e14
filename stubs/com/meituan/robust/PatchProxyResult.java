package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch runtime's result holder: the value a patch returns.
 */
public class PatchProxyResult {
    /**
     * Unlike Robust's class, this stub has no isSupported flag.
     */
    public Object result;
}
