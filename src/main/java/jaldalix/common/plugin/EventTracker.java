/*
 * Process-wide singleton, created eagerly when the class loads. track builds one debug line that
 * names the source and the message's business id, and writes null for a null message.
 */
package jaldalix.common.plugin;

/**
 * Logs each message the clients receive, with where it came from.
 */
public final class EventTracker implements TrackerApi {
    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public void track(PushMessage message, String source) {
        Log.d("received from " + source + ": business " + (message == null ? null : message.businessId));
    }
}
