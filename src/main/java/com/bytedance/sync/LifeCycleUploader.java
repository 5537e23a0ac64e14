/*
 * Reports a start-up event once for each call to start(). The work is posted to a Handler on the
 * looper that the HandlerProvider supplies, so the device info is read and the message reaches the
 * router on that looper's thread, not on the caller's. The device ids and the send time appear
 * twice: as fields of the OutgoingMessage and again inside its JSON payload.
 */
package com.bytedance.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import jaldalix.common.plugin.ConnectionStateManager;
import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.DeviceInfoProvider;
import jaldalix.common.plugin.HandlerProvider;
import jaldalix.common.plugin.MessageRouter;
import jaldalix.common.plugin.OutgoingMessage;

/**
 * Tells the server that this device's client started: one message with the device ids and the time
 * as JSON, sent on the provider's looper.
 */
public class LifeCycleUploader {
    private final MessageRouter router;
    private final HandlerProvider<Looper> looperProvider;
    private final DeviceInfoProvider deviceInfo;

    public LifeCycleUploader(Context context, MessageRouter router, HandlerProvider<Looper> looperProvider,
                             DeviceInfoProvider deviceInfo, ConnectionStateManager connectionManager) {
        this.router = router;
        this.looperProvider = looperProvider;
        this.deviceInfo = deviceInfo;
    }

    public void start() {
        // Each call posts a new Runnable, so calling start() twice sends two reports.
        new Handler(looperProvider.get()).post(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.DeviceInfo info = deviceInfo.getDeviceInfo();
                OutgoingMessage message = new OutgoingMessage();
                message.deviceId = info.deviceId;
                message.secondaryId = info.secondaryId;
                // The time is taken when the Runnable runs on the looper, not when start() was
                // called.
                message.timestamp = System.currentTimeMillis();
                JsonObject report = new JsonObject();
                report.addProperty("deviceId", message.deviceId);
                report.addProperty("secondaryId", message.secondaryId);
                report.addProperty("timestamp", message.timestamp);
                message.data = new Gson().toJson(report).getBytes(StandardCharsets.UTF_8);
                // The router gets a one-element list; nothing here stores or retries the message.
                router.send(Collections.singletonList(message));
            }
        });
    }
}
