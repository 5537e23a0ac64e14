/*
 * Wraps a list of outgoing messages into one SendRequest that allows fallback and hands it to the
 * transport. write first packs a cursor list into a single message.
 */
package jaldalix.common.plugin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Sends the plug-in's messages through the host's HttpSender; cursors go as one message of JSON.
 */
public class MessageRouter implements DataWriter {
    private final HttpSender transport;

    public MessageRouter(HttpSender transport, TopicManager topicManager) {
        this.transport = transport;
    }

    @Override
    public void write(List<SyncCursor> cursors) {
        OutgoingMessage message = new OutgoingMessage();
        // A new Gson is built per call. The whole list, empty or not, becomes one JSON array
        // encoded as UTF-8.
        message.data = new Gson().toJson(cursors).getBytes(StandardCharsets.UTF_8);
        message.timestamp = System.currentTimeMillis();
        send(Collections.singletonList(message));
    }

    public void send(List<OutgoingMessage> messages) {
        SendRequest request = new SendRequest();
        request.messages = messages;
        // Every request from here allows fallback; httpOnly stays at its default of false.
        request.canFallback = true;
        transport.sendPayload(request);
    }
}
