/*
 * A static ConcurrentHashMap keyed by Class, so registration and lookup may happen on any thread.
 */
package jaldalix.common.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-in's services by the type they are registered under. A later register replaces the
 * earlier one.
 */
public final class ServiceRegistry {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    public static <T> void register(Class<T> type, T service) {
        // ConcurrentHashMap rejects null values, so registering a null service throws.
        SERVICES.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        // An unregistered type gives null, which cast passes through without error.
        return type.cast(SERVICES.get(type));
    }
}
