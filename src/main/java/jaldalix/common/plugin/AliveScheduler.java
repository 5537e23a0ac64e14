/*
 * triggerAlarm is synchronized, so concurrent alarms read and update lastPollRealtime one at a
 * time. The poll goes to the SyncSender found in ServiceRegistry.
 */
package jaldalix.common.plugin;

/**
 * On the host's alarms, polls when businesses exist and a background poll interval has passed
 * since the last poll it sent.
 */
public class AliveScheduler {
    private final SyncConfig config;
    private final BusinessRegistry registry;
    /**
     * -1 means no poll has been sent yet, so the first alarm with businesses polls at once.
     */
    private long lastPollRealtime = -1;

    public AliveScheduler(SyncConfig config, BusinessRegistry registry) {
        this.config = config;
        this.registry = registry;
    }

    public synchronized void triggerAlarm(long realtime) {
        if (registry.getBusinesses().isEmpty()) {
            return;
        }
        // A getBackgroundPoll() of 60 gives 60000. After a poll at 1000, any alarm with realtime
        // below 61000 returns.
        if (lastPollRealtime >= 0 && realtime - lastPollRealtime < config.getBackgroundPoll() * 1000L) {
            return;
        }
        lastPollRealtime = realtime;
        ServiceRegistry.get(SyncSender.class).sendPoll();
    }
}
