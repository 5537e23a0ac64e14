/*
 * Receives one payload together with its timestamp in milliseconds.
 */
package jaldalix.common.plugin;

public interface PayloadCallback {
    void onPayload(long timestampMs, byte[] payload);
}
