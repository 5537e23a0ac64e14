/*
 * Adapts WsFirstCompensator to CompensatorApi. start() builds the handler and the compensator,
 * then posts the compensator's own start to the provider's looper. onReadyToPoll() forwards
 * through that same handler. Every call to the compensator is posted to one Handler on one looper,
 * so the calls run in posting order on that thread. The start posted first therefore always runs
 * before any onReadyToPoll posted after it.
 */
package com.bytedance.sync.compensate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import jaldalix.common.plugin.CompensatorApi;
import jaldalix.common.plugin.ConnectionStateManager;
import jaldalix.common.plugin.DataWriter;
import jaldalix.common.plugin.DeviceInfoProvider;
import jaldalix.common.plugin.HandlerProvider;
import jaldalix.common.plugin.MessageFilter;
import jaldalix.common.plugin.ServiceRegistry;
import jaldalix.common.plugin.SyncConfig;
import jaldalix.common.plugin.WsChannelManager;
import jaldalix.common.plugin.WsComponents;
import jaldalix.common.plugin.WsFirstCompensator;

/**
 * Runs v1 compensation on the client's looper: WsFirstCompensator, ready once a device id is known.
 */
public class CompensatorService implements CompensatorApi {
    private final Context context;
    private final SyncConfig config;
    private final ConnectionStateManager connectionManager;
    private final HandlerProvider<Looper> looperProvider;
    private WsFirstCompensator compensator;
    /**
     * Both fields stay null until start(); onReadyToPoll tests handler to tell whether start has
     * run.
     */
    private Handler handler;

    public CompensatorService(Context context, SyncConfig config, ConnectionStateManager connectionManager,
                              HandlerProvider<Looper> looperProvider, MessageFilter filter) {
        this.context = context;
        this.config = config;
        this.connectionManager = connectionManager;
        this.looperProvider = looperProvider;
    }

    @Override
    public void start() {
        handler = new Handler(looperProvider.get());
        // The DataWriter is looked up in ServiceRegistry once, at the moment start() runs.
        compensator = new WsFirstCompensator(config.host, looperProvider, ServiceRegistry.get(DataWriter.class),
                connectionManager, new WsComponents(WsChannelManager.getInstance(context)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceInfoProvider deviceInfo = ServiceRegistry.get(DeviceInfoProvider.class);
                // readyToPoll is true only when the registered device info has a device id that is
                // neither null nor empty.
                compensator.start(config, !TextUtils.isEmpty(deviceInfo.getDeviceInfo().deviceId));
            }
        });
    }

    @Override
    public void onReadyToPoll() {
        // A ready signal that arrives before start() is dropped, not queued for later.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                compensator.onReadyToPoll();
            }
        });
    }
}
