/*
 * Immutable, since all fields are final. SubscriptionManager sends action as the message key and
 * the topic's name as its data.
 */
package jaldalix.common.plugin;

/**
 * A subscribe or unsubscribe of one topic, and the callback to invoke once it is sent.
 */
public class SubscriptionRequest {
    public final Topic topic;
    public final String action;
    public final EventCallbacks.Callback<Void> callback;

    public SubscriptionRequest(Topic topic, String action, EventCallbacks.Callback<Void> callback) {
        this.topic = topic;
        this.action = action;
        this.callback = callback;
    }
}
