/*
 * One object both takes the events and reports, through isEnabled, whether it wants them.
 */
package jaldalix.common.plugin;

/**
 * Told when a client is attached to the channel, while it is enabled.
 */
public interface ChannelEventListener {
    void onEvent(ChannelEvent event);

    void onStop();

    boolean isEnabled();
}
