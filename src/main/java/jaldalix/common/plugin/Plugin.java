package jaldalix.common.plugin;

/**
 * A plug-in that the host loads.
 */
public interface Plugin {
}
