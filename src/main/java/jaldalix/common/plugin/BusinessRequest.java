/*
 * Plain holder whose fields are public and mutable; BusinessRegistry reads both when a message
 * arrives.
 */
package jaldalix.common.plugin;

/**
 * A business to register, and where its messages go.
 */
public class BusinessRequest {
    public long businessId;
    public EventCallbacks.Callback<PushMessage> listener;

    public BusinessRequest(long businessId, EventCallbacks.Callback<PushMessage> listener) {
        this.businessId = businessId;
        this.listener = listener;
    }
}
