package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch runtime's patch marker. No patch is ever installed here, so
 * the static fields of this type stay null.
 */
public interface ChangeQuickRedirect {
}
