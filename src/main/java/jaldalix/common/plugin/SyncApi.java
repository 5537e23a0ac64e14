/*
 * start takes the device id. Businesses are registered one request at a time and listed as a
 * collection, and topic changes report back through callbacks.
 */
package jaldalix.common.plugin;

import java.util.Collection;

/**
 * The sync client as the host drives it.
 */
public interface SyncApi {
    void start(String deviceId);

    Business registerBusiness(BusinessRequest request);

    Collection<Business> getBusinesses();

    void subscribe(Topic topic, EventCallbacks.Callback<Void> callback);

    void unsubscribe(Topic topic, EventCallbacks.Callback<Void> callback);
}
