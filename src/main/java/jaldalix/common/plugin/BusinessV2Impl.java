/*
 * sendData builds a message with SyncSenderImpl.withDeviceIds() and sets the raw bytes as its
 * data. It then hands the message, with true as the second argument, to the HttpSender that
 * ServiceRegistry returns at that call.
 */
package jaldalix.common.plugin;

/**
 * A v2 business: its data goes straight to the host's HttpSender with the device ids.
 */
public class BusinessV2Impl implements Business {
    private final long businessId;

    public BusinessV2Impl(long businessId, BusinessRegistry registry) {
        this.businessId = businessId;
    }

    @Override
    public long getBusinessId() {
        return businessId;
    }

    @Override
    public void sendData(byte[] data) {
        OutgoingMessage message = SyncSenderImpl.withDeviceIds();
        message.data = data;
        ServiceRegistry.get(HttpSender.class).sendMessage(message, true);
    }
}
