/*
 * A yes-or-no gate over incoming pushed messages.
 */
package jaldalix.common.plugin;

/**
 * Takes a message in; false when it was not taken.
 */
public interface MessageFilter {
    boolean accept(PushMessage message);
}
