/*
 * Builds its value once, on the first get, and gives that same value to every later caller.
 */
package jaldalix.common.plugin;

/**
 * Lazy holder: the first get creates the value through create, and every later get returns it.
 */
public abstract class HandlerProvider<T> {
    /**
     * volatile lets the unlocked first check see a value that is fully built.
     */
    private volatile T value;

    protected abstract T create(Object... args);

    public T get(Object... args) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    // Only the first caller's args reach create; later args are ignored.
                    value = create(args);
                }
            }
        }
        return value;
    }
}
