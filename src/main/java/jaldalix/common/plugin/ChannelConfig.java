/*
 * The monitor comes from ChannelMonitor.forChannel, so every config built with the same id shares
 * one monitor and sees the same connect events.
 */
package jaldalix.common.plugin;

/**
 * One registered websocket channel.
 */
public class ChannelConfig {
    public final int channelId;
    public final ChannelMonitor channelMonitor;

    public ChannelConfig(int channelId) {
        this.channelId = channelId;
        this.channelMonitor = ChannelMonitor.forChannel(channelId);
    }

    public int getChannelId() {
        return channelId;
    }
}
