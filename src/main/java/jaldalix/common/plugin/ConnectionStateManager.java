/*
 * Tracks whether one channel is connected by listening to the channel monitor's connect events,
 * and tells registered listeners each time the connected state flips. The constructor registers
 * this manager with channelConfig.channelMonitor, so events start arriving from then on. Each
 * event for the configured channel id replaces lastConnectEvent, and isConnected combines that
 * event with the monitor's own answer.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.event.ConnectEvent;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectionStateManager implements ConnectEventListener {
    /**
     * Passed to every PatchProxy.proxy call in this class. When that call returns a non-null
     * result, the method returns early or returns the patched value instead of running its own
     * body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private final ChannelConfig channelConfig;
    private ConnectEvent lastConnectEvent;
    private final List<ConnectionStateListener> listeners = new ArrayList<>();

    public interface ConnectionStateListener {
        void onConnectionChanged(boolean connected);
    }

    public ConnectionStateManager(ChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
        channelConfig.channelMonitor.addConnectEventListener(this);
    }

    @Override // jaldalix.common.plugin.ConnectEventListener
    public void onConnectEvent(ConnectEvent connectEvent) {
        if (PatchProxy.proxy(new Object[]{connectEvent}, this, changeQuickRedirect, false, "1ca94d097e635cb0d722acd0996e435b") != null) {
            return;
        }
        // Null events and events for other channel ids are dropped without touching
        // lastConnectEvent.
        if (connectEvent != null && connectEvent.mChannelId == this.channelConfig.channelId) {
            ConnectEvent previousEvent = this.lastConnectEvent;
            // A missing previous event counts as not connected. Example: a first event of
            // CONNECTED gives false then true, so listeners get true. A first event in any other
            // state gives false and false, so no listener is called.
            boolean wasConnected = previousEvent != null && previousEvent.connectionState == ConnectionState.CONNECTED;
            boolean connected = connectEvent.connectionState == ConnectionState.CONNECTED;
            this.lastConnectEvent = connectEvent;
            // listeners are only told when the connected state flips
            if (wasConnected != connected) {
                // Callbacks run on the thread that delivers the event, while holding the same lock
                // that addListener and removeListener take.
                synchronized (this) {
                    for (Object obj : this.listeners) {
                        ((ConnectionStateListener) ZeusTransformUtils.preCheckCast(obj, ConnectionStateListener.class, "jaldalix.plugin.common")).onConnectionChanged(connected);
                    }
                }
            }
        }
    }

    public void addListener(ConnectionStateListener connectionStateListener) {
        if (PatchProxy.proxy(new Object[]{connectionStateListener}, this, changeQuickRedirect, false, "d122c55d314c82c9c2acaea3759b4f57") != null) {
            return;
        }
        connectionStateListener = (ConnectionStateListener) ZeusTransformUtils.wrapperContextForParams(connectionStateListener, ConnectionStateListener.class, "jaldalix.plugin.common");
        synchronized (this) {
            this.listeners.add(connectionStateListener);
        }
    }

    public void removeListener(ConnectionStateListener connectionStateListener) {
        if (PatchProxy.proxy(new Object[]{connectionStateListener}, this, changeQuickRedirect, false, "8e364d37935239e6be5dd58d882c94d7") != null) {
            return;
        }
        connectionStateListener = (ConnectionStateListener) ZeusTransformUtils.wrapperContextForParams(connectionStateListener, ConnectionStateListener.class, "jaldalix.plugin.common");
        synchronized (this) {
            // ArrayList.remove matches by equals against the stored, wrapped listeners, and drops
            // only the first match if a listener was added twice.
            this.listeners.remove(connectionStateListener);
        }
    }

    public ConnectEvent getLastConnectEvent() {
        return this.lastConnectEvent;
    }

    public boolean isConnected() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8d9d0540bb229e3a5d0b138da5ad79ff");
        if (result != null) {
            return ((Boolean) result.result).booleanValue();
        }
        ConnectEvent connectEvent = this.lastConnectEvent;
        // True when the last event for this channel was CONNECTED, or else when the monitor itself
        // reports connected, so a stale non-connected event alone does not force false.
        return (connectEvent != null && connectEvent.connectionState == ConnectionState.CONNECTED) || this.channelConfig.channelMonitor.isConnected();
    }
}
