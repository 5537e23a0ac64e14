/*
 * Instances hold no state, and the class adds no methods to the empty AliveApi.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * What SyncClientV2 registers under AliveApi.
 */
public class AliveHandler implements AliveApi {
    public AliveHandler(Context context, AliveScheduler scheduler) {
    }
}
