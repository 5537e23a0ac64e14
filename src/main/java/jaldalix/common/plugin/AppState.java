/*
 * One method, so a lambda or any small object can supply the foreground flag.
 */
package jaldalix.common.plugin;

/**
 * Whether the host app is in the foreground; polling picks its intervals by it.
 */
public interface AppState {
    boolean isForeground();
}
