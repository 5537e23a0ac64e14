/*
 * Holds three concurrent maps keyed by integer, for channel configs, clients and connections, and
 * is passed by reference to the dispatcher and channel.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ChannelStore {

    Map<Integer, ChannelConfig> configs = new ConcurrentHashMap<>();

    Map<Integer, IWsChannelClient> clients = new ConcurrentHashMap<>();

    Map<Integer, ChannelConnection> sessions = new ConcurrentHashMap<>();

    ChannelStore() {

    }

}
