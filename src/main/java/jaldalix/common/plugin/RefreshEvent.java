package jaldalix.common.plugin;

/**
 * The host's device refresh event.
 */
public class RefreshEvent {
}
