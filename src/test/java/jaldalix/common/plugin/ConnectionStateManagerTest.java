/*
 * Checks that the connection state manager reports a change only on a real flip of its channel's
 * state, and that it falls back to the shared per-channel monitor.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.common.wschannel.event.ConnectEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ConnectionStateManagerTest {

    @Test
    public void listenersAreToldOnlyWhenTheStateFlips() {
        ChannelMonitor monitor = ChannelMonitor.forChannel(701);
        ConnectionStateManager manager = new ConnectionStateManager(new ChannelConfig(701));
        List<Boolean> told = new ArrayList<>();
        manager.addListener(told::add);

        // CONNECTING changes nothing, the first CONNECTED reports true and the repeated CONNECTED
        // reports nothing.
        monitor.onConnectEvent(new ConnectEvent(701, ConnectionState.CONNECTING));
        monitor.onConnectEvent(new ConnectEvent(701, ConnectionState.CONNECTED));
        monitor.onConnectEvent(new ConnectEvent(701, ConnectionState.CONNECTED));
        // Events for another channel and null events are ignored, so the manager stays connected.
        manager.onConnectEvent(new ConnectEvent(702, ConnectionState.DISCONNECTED));
        manager.onConnectEvent(null);
        assertTrue(manager.isConnected());
        monitor.onConnectEvent(new ConnectEvent(701, ConnectionState.DISCONNECTED));
        assertEquals(List.of(true, false), told);
        assertFalse(manager.isConnected());
    }

    @Test
    public void isConnectedFallsBackToTheMonitor() {
        ChannelMonitor.forChannel(703).onConnectEvent(new ConnectEvent(703, ConnectionState.CONNECTED));
        // The manager is created after the monitor saw CONNECTED, so its answer comes from the
        // monitor and not from any event it received.
        ConnectionStateManager late = new ConnectionStateManager(new ChannelConfig(703));
        assertTrue(late.isConnected());
    }
}
