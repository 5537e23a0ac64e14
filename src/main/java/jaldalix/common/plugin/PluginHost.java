/*
 * Each add method takes a typed callback, so separate listeners can be attached per event kind.
 */
package jaldalix.common.plugin;

/**
 * What the host app gives the plug-in: its app state, its device events and its secondary id.
 */
public interface PluginHost extends AppState {
    void addReadyListener(EventCallbacks.Callback<ReadyEvent> callback);

    void addRefreshListener(EventCallbacks.Callback<RefreshEvent> callback);

    void addResetListener(EventCallbacks.Callback<ResetEvent> callback);

    String getSecondaryId();
}
