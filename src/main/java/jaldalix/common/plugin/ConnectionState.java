/*
 * ChannelConnection parcels these by name, and ChannelMonitor counts only CONNECTED as connected.
 */
package jaldalix.common.plugin;

/**
 * The state of a websocket channel.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
