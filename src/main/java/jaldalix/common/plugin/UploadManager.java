/*
 * upload delivers one incoming message and reports whether it was taken. The other methods queue,
 * send and prepare outgoing data.
 */
package jaldalix.common.plugin;

/**
 * v1 traffic: messages in to the businesses, business data out through the router.
 */
public interface UploadManager {
    boolean upload(PushMessage message);

    void enqueue(OutgoingMessage message);

    void startUpload();

    void prepare();

    void registerTopic(long businessId);
}
