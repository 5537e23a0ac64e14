/*
 * Saves only the ids of the channel configs in a private preferences file and rebuilds a bare
 * config from each id when read back, so every other config field is lost across a save.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the registered channel ids in SharedPreferences.
 */
public class WsStorage implements ChannelConfigProvider {
    private final SharedPreferences preferences;

    public WsStorage(Context context) {
        preferences = context.getSharedPreferences("ws_channel_storage", Context.MODE_PRIVATE);
    }

    @Override
    public void setConfigs(Map<Integer, ChannelConfig> configs) {
        Set<String> ids = new HashSet<>();
        for (Integer id : configs.keySet()) {
            ids.add(String.valueOf(id));
        }
        // Each save replaces the whole stored set, and apply writes it to disk in the background.
        preferences.edit().putStringSet("channel_ids", ids).apply();
    }

    @Override
    public Map<Integer, ChannelConfig> getConfigs() {
        Map<Integer, ChannelConfig> configs = new HashMap<>();
        // When nothing has been saved yet, the result is an empty map.
        for (String id : preferences.getStringSet("channel_ids", new HashSet<>())) {
            configs.put(Integer.valueOf(id), new ChannelConfig(Integer.parseInt(id)));
        }
        return configs;
    }
}
