/*
 * A transport with two paths: single messages that may fall back, and batched SendRequest
 * payloads.
 */
package jaldalix.common.plugin;

/**
 * Sends the plug-in's messages up. The host hands its network sender in through SyncConfig.
 */
public interface HttpSender {
    boolean isFallbackSupported();

    void sendMessage(OutgoingMessage msg, boolean canFallback);

    void sendPayload(SendRequest sendRequest);
}
