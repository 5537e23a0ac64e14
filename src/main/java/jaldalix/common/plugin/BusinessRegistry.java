/*
 * Both maps are keyed by business id and are filled together by registerBusiness.
 * ConcurrentHashMap lets registration, listing and delivery run on different threads. Constructing
 * an instance registers both it and the given listener in ServiceRegistry, so build the registry
 * before anything looks either one up.
 */
package jaldalix.common.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered businesses by id, and delivery of each message to its business's listener. The
 * sync client's listener is registered for the channel to reach.
 */
public class BusinessRegistry {
    private final BusinessFactory factory;
    private final Map<Long, Business> businesses = new ConcurrentHashMap<>();
    private final Map<Long, BusinessRequest> requests = new ConcurrentHashMap<>();

    public BusinessRegistry(Business.Listener listener, BusinessFactory factory) {
        this.factory = factory;
        ServiceRegistry.register(BusinessRegistry.class, this);
        ServiceRegistry.register(Business.Listener.class, listener);
    }

    /**
     * Registering an id again creates a new Business and overwrites both map entries for that id.
     */
    public Business registerBusiness(BusinessRequest request) {
        Business business = factory.createBusiness(request.businessId);
        businesses.put(request.businessId, business);
        requests.put(request.businessId, request);
        return business;
    }

    /**
     * Returns a copy, so callers can iterate over it while registrations change.
     */
    public Collection<Business> getBusinesses() {
        return new ArrayList<>(businesses.values());
    }

    /**
     * Returns false for a null message, an unknown business id or a request with no listener.
     * Otherwise it runs the listener on the caller's thread and returns true.
     */
    public boolean deliver(PushMessage message) {
        BusinessRequest request = message == null ? null : requests.get(message.businessId);
        if (request == null || request.listener == null) {
            return false;
        }
        request.listener.invoke(message);
        return true;
    }
}
