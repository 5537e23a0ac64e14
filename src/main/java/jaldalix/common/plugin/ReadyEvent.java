package jaldalix.common.plugin;

/**
 * The host's device ready event.
 */
public class ReadyEvent {
}
