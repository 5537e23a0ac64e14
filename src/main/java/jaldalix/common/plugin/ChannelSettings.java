/*
 * getInstance builds a new wrapper on each call. Every wrapper reads the same private preferences
 * file, so all of them see a value written there.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the websocket channel may take clients: on unless the "enabled" flag is set off.
 */
public final class ChannelSettings {
    private final SharedPreferences preferences;

    private ChannelSettings(Context context) {
        preferences = context.getSharedPreferences("ws_channel_settings", Context.MODE_PRIVATE);
    }

    public static ChannelSettings getInstance(Context context) {
        return new ChannelSettings(context);
    }

    public boolean isEnabled() {
        // Defaults to true, so a flag that was never written leaves the channel enabled.
        return preferences.getBoolean("enabled", true);
    }
}
