/*
 * ConfigStore implements it; WsMonitor looks it up in ServiceRegistry to read the channel id.
 */
package jaldalix.common.plugin;

public interface ConfigApi {
    SyncConfig getConfig();
}
