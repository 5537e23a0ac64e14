/*
 * Tracks a device identifier and passes host lifecycle events on to registered callbacks.
 * registerListeners attaches three host listeners: ready and refresh events call
 * notifyCallbacks(true), and reset events call notifyCallbacks(false). notifyCallbacks runs every
 * callback in mCallbacks under this object's lock and then reports the state to PluginRuntime.
 * setDeviceId caches and persists the id, then runs only the persistent callbacks, while
 * getDeviceInfo builds a snapshot from the cached or stored id plus the host's secondary id. Every
 * method of the manager first offers its arguments to PatchProxy and returns early, or returns the
 * patched result, when that call yields non-null.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers register callbacks through addCallback or addPersistentCallback and must call
 * registerListeners to connect to the host, since without it no lifecycle event reaches the
 * callbacks; calling it again adds a second set of host listeners, so each event would notify
 * twice.
 */
public class DeviceInfoManager implements DeviceInfoProvider {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Guarded by this and holds plain and persistent callbacks alike, because
     * addPersistentCallback adds to both lists. Duplicates are kept, so a callback added twice
     * runs twice per notification.
     */
    private final List<EventCallbacks.Callback<Void>> mCallbacks;
    /**
     * Guarded by this and run only by setDeviceId. removeCallback touches only mCallbacks, so an
     * entry here stays and keeps firing on each setDeviceId.
     */
    private final List<EventCallbacks.Callback<Void>> persistentCallbacks;
    private final Context context;
    private final PluginHost host;
    /**
     * Null until setDeviceId runs; getDeviceInfo reads it outside any lock.
     */
    private String mDeviceId;

    public DeviceInfoManager(Context context, PluginHost host) {
        // The parameters are rewritten before use, and context is wrapped a second time when it is
        // stored below.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common");
        host = (PluginHost) ZeusTransformUtils.wrapperContextForParams(host, PluginHost.class, "jaldalix.plugin.common");
        this.mCallbacks = new ArrayList<>();
        this.persistentCallbacks = new ArrayList<>();
        this.context = ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.common");
        this.host = host;
    }

    @Override
    public void registerListeners() {
        // A non-null result means a patch handled the call, so the original body must not run as
        // well.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "bd8346b8f2773f580ada144e33a7b912") != null) {
            return;
        }
        this.host.addReadyListener(new EventCallbacks.Callback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void invoke(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "93f994ec58232f1c39e2853b23b327ff") != null) {
                    return;
                }
                // The cast event is only passed on; onEvent never reads its contents.
                onEvent((ReadyEvent) ZeusTransformUtils.preCheckCast(obj, ReadyEvent.class, "jaldalix.plugin.common"));
            }

            public void onEvent(ReadyEvent event) {
                if (PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, "c56781489c3451d24dbba444e3996445") != null) {
                    return;
                }
                // Ready and refresh both report the device state as true.
                DeviceInfoManager.this.notifyCallbacks(true);
            }
        });
        this.host.addRefreshListener(new EventCallbacks.Callback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void invoke(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "2e971c016a0cd782ca3063351efff593") != null) {
                    return;
                }
                onEvent((RefreshEvent) ZeusTransformUtils.preCheckCast(obj, RefreshEvent.class, "jaldalix.plugin.common"));
            }

            public void onEvent(RefreshEvent event) {
                if (PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, "313f3f661cfededa3630124418339b39") != null) {
                    return;
                }
                DeviceInfoManager.this.notifyCallbacks(true);
            }
        });
        this.host.addResetListener(new EventCallbacks.Callback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void invoke(Object obj) {
                if (PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "b80112b611a61dc4755a179a2efea7cd") != null) {
                    return;
                }
                onEvent((ResetEvent) ZeusTransformUtils.preCheckCast(obj, ResetEvent.class, "jaldalix.plugin.common"));
            }

            public void onEvent(ResetEvent event) {
                if (PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, "3989096500b92988f742c54bc69db12a") != null) {
                    return;
                }
                // Reset is the one event that reports false.
                DeviceInfoManager.this.notifyCallbacks(false);
            }
        });
    }

    private void notifyCallbacks(boolean ready) {
        if (PatchProxy.proxy(new Object[]{new Byte(ready ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "059ce255c998250402c3638268382c9f") != null) {
            return;
        }
        // This lock is shared with the add and remove methods, so another thread cannot change the
        // list mid-loop. A callback that adds or removes from inside invoke re-enters the lock on
        // the same thread, and ArrayList then throws ConcurrentModificationException.
        synchronized (this) {
            for (Object o : this.mCallbacks) {
                EventCallbacks.Callback callback = (EventCallbacks.Callback) ZeusTransformUtils.preCheckCast(o, EventCallbacks.Callback.class, "jaldalix.plugin.common");
                if (callback != null) {
                    // Callbacks are typed Callback<Void>, so null is the only argument passed.
                    callback.invoke(null);
                }
            }
        }
        // Runs after the lock is released, so the runtime hears of the state only once every
        // callback has returned.
        PluginRuntime.getInstance().onDeviceStateChanged(ready);
    }

    @Override
    public void setDeviceId(String deviceId) {
        if (PatchProxy.proxy(new Object[]{deviceId}, this, changeQuickRedirect, false, "00f19f4786785d659949da34e611852f") != null) {
            return;
        }
        this.mDeviceId = deviceId;
        // The id is cached first so that getDeviceInfo on this instance sees it at once; the store
        // serves later lookups while the cache is empty.
        DeviceIdStore.getInstance(this.context).saveDeviceId(deviceId);
        synchronized (this) {
            // Only persistent callbacks hear about a new id; plain ones are reached by lifecycle
            // events alone.
            for (Object o : this.persistentCallbacks) {
                EventCallbacks.Callback callback = (EventCallbacks.Callback) ZeusTransformUtils.preCheckCast(o, EventCallbacks.Callback.class, "jaldalix.plugin.common");
                if (callback != null) {
                    callback.invoke(null);
                }
            }
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ffc1f48beb996a92fcfde2d8fef1e474");
        if (result != null) {
            return (DeviceInfo) result.result;
        }
        String deviceId = this.mDeviceId;
        // Null and empty both count as unset, so the stored id is read in either case.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdStore.getInstance(this.context).getDeviceId();
        }
        String secondaryId = this.host.getSecondaryId();
        if (TextUtils.isEmpty(secondaryId)) {
            // For example, a host returning null or "" yields DeviceInfo(deviceId, "0"). deviceId
            // gets no such default and is passed on as the store returned it.
            secondaryId = "0";
        }
        return new DeviceInfo(deviceId, secondaryId);
    }

    @Override
    public void addCallback(EventCallbacks.Callback<Void> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "5efce0f0d8199d99d3b2587b4da2d86c") != null) {
            return;
        }
        callback = (EventCallbacks.Callback) ZeusTransformUtils.wrapperContextForParams(callback, EventCallbacks.Callback.class, "jaldalix.plugin.common");
        synchronized (this) {
            this.mCallbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(EventCallbacks.Callback<Void> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "4e016f53e8956d4da49c4b4ff751541e") != null) {
            return;
        }
        callback = (EventCallbacks.Callback) ZeusTransformUtils.wrapperContextForParams(callback, EventCallbacks.Callback.class, "jaldalix.plugin.common");
        synchronized (this) {
            // ArrayList.remove drops only the first equal entry and does nothing if none matches.
            this.mCallbacks.remove(callback);
        }
    }

    @Override
    public void addPersistentCallback(EventCallbacks.Callback<Void> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "acb58474cf4dc40c311bed56794290e3") != null) {
            return;
        }
        callback = (EventCallbacks.Callback) ZeusTransformUtils.wrapperContextForParams(callback, EventCallbacks.Callback.class, "jaldalix.plugin.common");
        synchronized (this) {
            // The same wrapped instance goes into both lists, so it runs on lifecycle events and
            // on each setDeviceId.
            this.mCallbacks.add(callback);
            this.persistentCallbacks.add(callback);
        }
    }

    /**
     * Snapshot returned by getDeviceInfo. Its fields are public and can be reassigned, and equals
     * and hashCode both use both ids.
     */
    public static class DeviceInfo {
        public static ChangeQuickRedirect changeQuickRedirect;
        public String deviceId;
        public String secondaryId;

        public DeviceInfo(String deviceId, String secondaryId) {
            this.deviceId = deviceId;
            this.secondaryId = secondaryId;
        }

        public String getDid() {
            return this.deviceId;
        }

        public String getSecondaryId() {
            return this.secondaryId;
        }

        @Override
        public boolean equals(Object obj) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "8cc845bc0290a73bdf4ce60176bc18c0");
            if (result != null) {
                return (Boolean) result.result;
            }
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            DeviceInfo deviceInfo = (DeviceInfo) ZeusTransformUtils.preCheckCast(obj, DeviceInfo.class, "jaldalix.plugin.common");
            // Null-safe comparison: two null deviceIds match, while a null and a non-null one do
            // not.
            if (this.deviceId == null ? deviceInfo.deviceId != null : !this.deviceId.equals(deviceInfo.deviceId)) {
                return false;
            }
            if (this.secondaryId != null) {
                return this.secondaryId.equals(deviceInfo.secondaryId);
            }
            if (deviceInfo.secondaryId != null) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d312fd179c9343950133b12a74cdd06f");
            if (result != null) {
                return (Integer) result.result;
            }
            // For example, deviceId null and secondaryId "0" give 0 * 31 + "0".hashCode() = 48.
            // This stays consistent with equals, which compares the same two fields.
            int hashCode = (this.deviceId != null ? this.deviceId.hashCode() : 0) * 31;
            return hashCode + (this.secondaryId != null ? this.secondaryId.hashCode() : 0);
        }
    }
}
