package jaldalix.common.plugin;

/**
 * The host's device reset event.
 */
public class ResetEvent {
}
