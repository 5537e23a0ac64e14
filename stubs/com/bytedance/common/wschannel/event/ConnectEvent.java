package com.bytedance.common.wschannel.event;

import jaldalix.common.plugin.ConnectionState;

/**
 * Stand-in for the websocket library's connect event: a channel id and its new state.
 */
public class ConnectEvent {
    public int mChannelId;
    public ConnectionState connectionState;

    public ConnectEvent(int channelId, ConnectionState connectionState) {
        this.mChannelId = channelId;
        this.connectionState = connectionState;
    }
}
