/*
 * Looks up BusinessRegistry on every dispatch, so a registry registered after construction is
 * still used.
 */
package jaldalix.common.plugin;

import android.content.Context;

/**
 * Hands v2 messages to their businesses.
 */
public class MessageDispatcher {
    public MessageDispatcher(Context context) {
    }

    public void dispatch(PushMessage message) {
        ServiceRegistry.get(BusinessRegistry.class).deliver(message);
    }
}
