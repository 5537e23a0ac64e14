/*
 * ChannelMonitor calls it for each connect event of its channel, in the order listeners were
 * added.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.event.ConnectEvent;

public interface ConnectEventListener {
    void onConnectEvent(ConnectEvent connectEvent);
}
