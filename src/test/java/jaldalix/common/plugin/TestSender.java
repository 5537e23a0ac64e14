/*
 * Fake sender that reports no fallback support. Single messages and whole payloads go into one
 * thread-safe sent list, which awaitData polls.
 */
package jaldalix.common.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's network sender, as the tests play it: records each message. */
class TestSender implements HttpSender {
    final List<OutgoingMessage> sent = new CopyOnWriteArrayList<>();

    @Override
    public boolean isFallbackSupported() {
        return false;
    }

    @Override
    public void sendMessage(OutgoingMessage msg, boolean canFallback) {
        sent.add(msg);
    }

    @Override
    public void sendPayload(SendRequest sendRequest) {
        sent.addAll(sendRequest.messages);
    }

    /**
     * Checks sent every 10 ms, up to 500 times (about five seconds), for a message whose data
     * decodes in the platform charset to text. Throws AssertionError if none arrives.
     */
    OutgoingMessage awaitData(String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (OutgoingMessage message : sent) {
                if (message.data != null && text.equals(new String(message.data))) {
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing sent with " + text);
    }
}
