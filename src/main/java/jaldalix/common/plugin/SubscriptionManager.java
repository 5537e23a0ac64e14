/*
 * Keeps the current topics in a concurrent set. Each change sends one message and then runs the
 * request's callback on the calling thread.
 */
package jaldalix.common.plugin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the subscribed topics and sends each change through the host's HttpSender: the action as
 * the key, the topic name as the data.
 */
public class SubscriptionManager {
    private final Set<Topic> topics = ConcurrentHashMap.newKeySet();

    public void subscribe(Topic topic, SubscriptionRequest request) {
        // Because topics is a set, a repeated subscribe keeps one entry but still sends a message.
        topics.add(topic);
        send(request);
    }

    public void unsubscribe(Topic topic, SubscriptionRequest request) {
        // Removing an absent topic changes nothing, but the request is still sent.
        topics.remove(topic);
        send(request);
    }

    private void send(SubscriptionRequest request) {
        OutgoingMessage message = SyncSenderImpl.withDeviceIds();
        message.key = request.action;
        // The data comes from request.topic, not from the topic argument that the set stores.
        message.data = request.topic.name.getBytes(StandardCharsets.UTF_8);
        ServiceRegistry.get(HttpSender.class).sendMessage(message, true);
        if (request.callback != null) {
            // The callback receives null and runs as soon as sendMessage returns.
            request.callback.invoke(null);
        }
    }
}
