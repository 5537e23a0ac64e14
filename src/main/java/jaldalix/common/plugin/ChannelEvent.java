/*
 * Immutable; the id is the only data that listeners receive.
 */
package jaldalix.common.plugin;

/**
 * A client was attached for this channel id.
 */
public class ChannelEvent {
    public final int channelId;

    public ChannelEvent(int channelId) {
        this.channelId = channelId;
    }
}
