/*
 * Fake host whose foreground flag and secondary id tests set directly. The plug-in's ready,
 * refresh and reset listeners are kept in registration order. fireReady, fireRefresh and fireReset
 * call each listener with a new event on the caller's thread.
 */
package jaldalix.common.plugin;

import java.util.ArrayList;
import java.util.List;

/** A host app as the tests play it: keeps its listeners and fires them on demand. */
class TestHost implements PluginHost {
    boolean foreground = true;
    /**
     * Null until a test sets it, and then getSecondaryId returns null.
     */
    String secondaryId;
    final List<EventCallbacks.Callback<ReadyEvent>> ready = new ArrayList<>();
    final List<EventCallbacks.Callback<RefreshEvent>> refresh = new ArrayList<>();
    final List<EventCallbacks.Callback<ResetEvent>> reset = new ArrayList<>();

    @Override
    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void addReadyListener(EventCallbacks.Callback<ReadyEvent> callback) {
        ready.add(callback);
    }

    @Override
    public void addRefreshListener(EventCallbacks.Callback<RefreshEvent> callback) {
        refresh.add(callback);
    }

    @Override
    public void addResetListener(EventCallbacks.Callback<ResetEvent> callback) {
        reset.add(callback);
    }

    @Override
    public String getSecondaryId() {
        return secondaryId;
    }

    void fireReady() {
        for (EventCallbacks.Callback<ReadyEvent> callback : ready) {
            callback.invoke(new ReadyEvent());
        }
    }

    void fireRefresh() {
        for (EventCallbacks.Callback<RefreshEvent> callback : refresh) {
            callback.invoke(new RefreshEvent());
        }
    }

    void fireReset() {
        for (EventCallbacks.Callback<ResetEvent> callback : reset) {
            callback.invoke(new ResetEvent());
        }
    }
}
