/*
 * Forwards start and destroy to the PushDispatcherApi in ServiceRegistry. The lookup happens on
 * every call, so that service must be registered first.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * One run of v2 compensation, from start to destroy.
 */
public class Heartbeat {
    public Heartbeat(Context context) {
    }

    public void start() {
        ServiceRegistry.get(PushDispatcherApi.class).start();
    }

    public void destroy() {
        ServiceRegistry.get(PushDispatcherApi.class).destroy();
    }
}
