/*
 * A mutable pair of business id and text payload. The fields are public and can change after
 * construction.
 */
package jaldalix.common.plugin;

/**
 * One pushed message for one business.
 */
public class PushMessage {
    public long businessId;
    public String payload;

    public PushMessage(long businessId, String payload) {
        this.businessId = businessId;
        this.payload = payload;
    }
}
