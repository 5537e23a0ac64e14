/*
 * Cannot be instantiated; it only hosts Callback, a single-method interface that a lambda can
 * implement.
 */
package jaldalix.common.plugin;

/**
 * The callback type that host events and plug-in results are delivered through.
 */
public final class EventCallbacks {
    private EventCallbacks() {
    }

    public interface Callback<T> {
        void invoke(T obj);
    }
}
