/*
 * Only businessId and the callback are kept. sendData passes each byte array through unchanged and
 * adds no buffering, with System.currentTimeMillis() as the first argument.
 */
package jaldalix.common.plugin;

/**
 * A v1 business: its data goes to the payload callback, stamped with the current time.
 */
public class BusinessV1Impl implements Business {
    private final long businessId;
    private final PayloadCallback callback;

    public BusinessV1Impl(long businessId, BusinessRegistry registry, CompensateWorker worker, PayloadCallback callback) {
        this.businessId = businessId;
        this.callback = callback;
    }

    @Override
    public long getBusinessId() {
        return businessId;
    }

    @Override
    public void sendData(byte[] data) {
        callback.onPayload(System.currentTimeMillis(), data);
    }
}
