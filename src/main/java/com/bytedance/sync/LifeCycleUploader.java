package com.bytedance.sync;

import android.content.Context;
import android.os.Looper;

import java.util.Collections;

import jaldalix.common.plugin.ConnectionStateManager;
import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.DeviceInfoProvider;
import jaldalix.common.plugin.HandlerProvider;
import jaldalix.common.plugin.MessageRouter;
import jaldalix.common.plugin.OutgoingMessage;

/**
 * Tells the server that this device's client started: one message with the device ids and the time.
 */
public class LifeCycleUploader {
    private final MessageRouter router;
    private final DeviceInfoProvider deviceInfo;

    public LifeCycleUploader(Context context, MessageRouter router, HandlerProvider<Looper> looperProvider,
                             DeviceInfoProvider deviceInfo, ConnectionStateManager connectionManager) {
        this.router = router;
        this.deviceInfo = deviceInfo;
    }

    public void start() {
        DeviceInfoManager.DeviceInfo info = deviceInfo.getDeviceInfo();
        OutgoingMessage message = new OutgoingMessage();
        message.deviceId = info.deviceId;
        message.secondaryId = info.secondaryId;
        message.timestamp = System.currentTimeMillis();
        router.send(Collections.singletonList(message));
    }
}
