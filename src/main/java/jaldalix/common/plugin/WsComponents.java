/*
 * An immutable holder that shares one WsChannel among its readers.
 */
package jaldalix.common.plugin;

/**
 * The websocket parts that senders and compensators read.
 */
public class WsComponents {
    public final WsChannel wsChannel;

    public WsComponents(WsChannel wsChannel) {
        this.wsChannel = wsChannel;
    }
}
