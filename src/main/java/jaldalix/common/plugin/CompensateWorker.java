/*
 * Delivery goes straight to BusinessRegistry.deliver, which returns false when the message is null
 * or its business has no listener.
 */
package jaldalix.common.plugin;

import android.os.Looper;

/**
 * Delivers v1 messages to their businesses.
 */
public class CompensateWorker {
    private final BusinessRegistry registry;

    public CompensateWorker(BusinessRegistry registry, DeviceInfoProvider deviceInfo, HandlerProvider<Looper> looperProvider) {
        this.registry = registry;
    }

    public boolean deliver(PushMessage message) {
        return registry.deliver(message);
    }
}
