/*
 * Looks up SyncSender in ServiceRegistry on each call and sends one sync request.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * A sync request some time after start, to catch up on what came in meanwhile.
 */
public final class SyncBootstrap {
    private SyncBootstrap() {
    }

    public static void bootstrap(Context context) {
        ServiceRegistry.get(SyncSender.class).sendSync();
    }
}
