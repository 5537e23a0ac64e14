package jaldalix.common.plugin;

/**
 * Registered under ConfigHolderApi; nothing reads it yet.
 */
public class ConfigHolder implements ConfigHolderApi {
    public ConfigHolder(SyncConfig config) {
    }
}
