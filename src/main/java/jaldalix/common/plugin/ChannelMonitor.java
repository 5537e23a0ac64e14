/*
 * forChannel keeps one monitor per channel id in a static map for the life of the process.
 * computeIfAbsent makes concurrent first calls for an id get the same instance. Listeners sit in a
 * copy-on-write list, so events can be delivered while other threads add listeners.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.event.ConnectEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connect events of one channel id, shared by every config of that id: records the last one
 * and passes each on to its listeners.
 */
public final class ChannelMonitor {
    private static final Map<Integer, ChannelMonitor> MONITORS = new ConcurrentHashMap<>();
    private final List<ConnectEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile, so isConnected sees the latest event on any thread.
     */
    private volatile ConnectEvent lastEvent;

    private ChannelMonitor() {
    }

    public static ChannelMonitor forChannel(int channelId) {
        return MONITORS.computeIfAbsent(channelId, id -> new ChannelMonitor());
    }

    public void addConnectEventListener(ConnectEventListener listener) {
        listeners.add(listener);
    }

    public void onConnectEvent(ConnectEvent event) {
        // The event is recorded before listeners run, so a listener that calls isConnected already
        // sees this event.
        lastEvent = event;
        for (ConnectEventListener listener : listeners) {
            listener.onConnectEvent(event);
        }
    }

    public boolean isConnected() {
        ConnectEvent event = lastEvent;
        // False until the first event arrives, and false for CONNECTING and DISCONNECTED.
        return event != null && event.connectionState == ConnectionState.CONNECTED;
    }
}
