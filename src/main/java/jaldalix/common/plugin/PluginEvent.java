package jaldalix.common.plugin;

/**
 * An event that the host hands a plug-in.
 */
public class PluginEvent {
}
