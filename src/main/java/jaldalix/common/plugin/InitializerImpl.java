/*
 * On init, tells PluginRuntime the device is ready, but only when the provider already has a
 * device id. Without one, nothing is reported.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.text.TextUtils;

/**
 * Tells the runtime that the device is ready once a device id is known.
 */
public class InitializerImpl implements Initializer {
    private final DeviceInfoProvider deviceInfo;

    public InitializerImpl(Context context, DeviceInfoProvider deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void init() {
        // TextUtils.isEmpty is true for both a null id and a zero-length one.
        if (!TextUtils.isEmpty(deviceInfo.getDeviceInfo().deviceId)) {
            PluginRuntime.getInstance().onDeviceStateChanged(true);
        }
    }
}
