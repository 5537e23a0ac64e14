package jaldalix.common.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device id in SharedPreferences, so it survives a restart.
 */
public final class DeviceIdStore {
    private static volatile DeviceIdStore instance;
    private final SharedPreferences preferences;

    private DeviceIdStore(Context context) {
        preferences = context.getSharedPreferences("sync_sdk_device", Context.MODE_PRIVATE);
    }

    public static DeviceIdStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdStore.class) {
                if (instance == null) {
                    instance = new DeviceIdStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void saveDeviceId(String deviceId) {
        preferences.edit().putString("device_id", deviceId).apply();
    }

    public String getDeviceId() {
        return preferences.getString("device_id", null);
    }
}
