/*
 * Returns the same object it was built with; nothing here copies it.
 */
package jaldalix.common.plugin;

/**
 * The v2 client's config, for the parts that look it up.
 */
public class ConfigStore implements ConfigApi {
    private final SyncConfig config;

    public ConfigStore(SyncConfig config) {
        this.config = config;
    }

    @Override
    public SyncConfig getConfig() {
        return config;
    }
}
