/*
 * Has no fields or methods, like the empty ConfigHolderApi it implements.
 */
package jaldalix.common.plugin;

/**
 * What SyncClientV2 registers under ConfigHolderApi.
 */
public class ConfigHolder implements ConfigHolderApi {
    public ConfigHolder(SyncConfig config) {
    }
}
