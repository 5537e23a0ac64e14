/*
 * Both requests share one path. It builds a message stamped with device ids and the current time,
 * sets the key, and hands the message to the registered HttpSender with fallback allowed.
 */
package jaldalix.common.plugin;

/**
 * Sends each sync or poll request as one message with the device ids, its key saying which.
 */
public class SyncSenderImpl implements SyncSender {
    @Override
    public void sendSync() {
        send("sync");
    }

    @Override
    public void sendPoll() {
        send("poll");
    }

    private void send(String key) {
        OutgoingMessage message = withDeviceIds();
        message.key = key;
        // data stays null; only the key, ids and timestamp are set.
        ServiceRegistry.get(HttpSender.class).sendMessage(message, true);
    }

    /**
     * Package-private so SubscriptionManager builds its messages with the same ids and timestamp.
     */
    static OutgoingMessage withDeviceIds() {
        DeviceInfoManager.DeviceInfo info = ServiceRegistry.get(DeviceInfoProvider.class).getDeviceInfo();
        OutgoingMessage message = new OutgoingMessage();
        message.deviceId = info.deviceId;
        message.secondaryId = info.secondaryId;
        message.timestamp = System.currentTimeMillis();
        return message;
    }
}
