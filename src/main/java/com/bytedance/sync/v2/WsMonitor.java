/*
 * start() reads the channel id from the ConfigApi registered in ServiceRegistry and wraps it in a
 * new ChannelConfig and ConnectionStateManager. It then adds a listener that asks the registered
 * PushDispatcherApi to restart. ConfigApi must be registered before start() runs, and
 * PushDispatcherApi by the time a connection comes up.
 */
package com.bytedance.sync.v2;

import jaldalix.common.plugin.ChannelConfig;
import jaldalix.common.plugin.ConfigApi;
import jaldalix.common.plugin.ConnectionStateManager;
import jaldalix.common.plugin.PushDispatcherApi;
import jaldalix.common.plugin.ServiceRegistry;

/**
 * Watches the configured channel and restarts v2 compensation each time it connects.
 */
public class WsMonitor {
    public void start() {
        int channelId = ServiceRegistry.get(ConfigApi.class).getConfig().channelId;
        new ConnectionStateManager(new ChannelConfig(channelId)).addListener(
                new ConnectionStateManager.ConnectionStateListener() {
                    @Override
                    public void onConnectionChanged(boolean connected) {
                        // Only a change to connected triggers a restart; a disconnect does
                        // nothing.
                        if (connected) {
                            ServiceRegistry.get(PushDispatcherApi.class).restart();
                        }
                    }
                });
    }
}
