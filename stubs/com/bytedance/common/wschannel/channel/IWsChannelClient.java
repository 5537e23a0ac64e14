package com.bytedance.common.wschannel.channel;

/**
 * Stand-in for the host's websocket client of one channel. The host owns the socket; the plug-in
 * only asks for its channel and state and hands it encoded frames.
 */
public interface IWsChannelClient {
    int getChannelId();

    boolean isConnected();

    boolean sendMessage(byte[] data);
}
