/*
 * A process-wide singleton. Only a ready signal has any effect: it nudges both the compensator and
 * the push dispatcher found in ServiceRegistry.
 */
package jaldalix.common.plugin;

/**
 * Tells the plug-in's compensation that the device became ready, so it may start pulling.
 */
public final class PluginRuntime {
    private static final PluginRuntime INSTANCE = new PluginRuntime();

    private PluginRuntime() {
    }

    public static PluginRuntime getInstance() {
        return INSTANCE;
    }

    public void onDeviceStateChanged(boolean ready) {
        // A not-ready signal is dropped, and nothing is stopped.
        if (!ready) {
            return;
        }
        CompensatorApi compensator = ServiceRegistry.get(CompensatorApi.class);
        // Either service may be unregistered; each one is skipped on null independently.
        if (compensator != null) {
            compensator.onReadyToPoll();
        }
        PushDispatcherApi pushDispatcher = ServiceRegistry.get(PushDispatcherApi.class);
        if (pushDispatcher != null) {
            pushDispatcher.restart();
        }
    }
}
