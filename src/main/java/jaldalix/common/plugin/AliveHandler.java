package jaldalix.common.plugin;

import android.content.Context;

/**
 * Registered under AliveApi; nothing reads it yet.
 */
public class AliveHandler implements AliveApi {
    public AliveHandler(Context context, AliveScheduler scheduler) {
    }
}
