/*
 * saveDeviceId writes with apply(). apply() updates the in-memory copy at once and writes to disk
 * in the background, so getDeviceId returns the new id immediately, before it reaches disk.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device id in SharedPreferences, so it survives a restart. Every instance reads the
 * same preferences file.
 */
public final class DeviceIdStore {
    private final SharedPreferences preferences;

    private DeviceIdStore(Context context) {
        preferences = context.getSharedPreferences("sync_sdk_device", Context.MODE_PRIVATE);
    }

    public static DeviceIdStore getInstance(Context context) {
        return new DeviceIdStore(context);
    }

    public void saveDeviceId(String deviceId) {
        // Saving null removes the key, so getDeviceId returns null again.
        preferences.edit().putString("device_id", deviceId).apply();
    }

    public String getDeviceId() {
        // Null until an id has been saved.
        return preferences.getString("device_id", null);
    }
}
