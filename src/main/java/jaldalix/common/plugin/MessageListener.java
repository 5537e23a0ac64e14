/*
 * Callback that receives one pushed message at a time.
 */
package jaldalix.common.plugin;

public interface MessageListener {
    void onPush(PushMessage message);
}
