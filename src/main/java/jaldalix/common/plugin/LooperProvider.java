/*
 * Supplies the Looper that PushDispatcher builds its handler on.
 */
package jaldalix.common.plugin;

import android.os.Looper;

/**
 * The v2 client's looper.
 */
public interface LooperProvider {
    Looper getLooper();
}
