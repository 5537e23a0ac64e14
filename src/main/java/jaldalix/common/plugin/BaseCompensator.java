/*
 * Runs a repeating sync loop on a handler: start optionally syncs once, then posts a task that
 * calls doSync and reschedules itself. Each delay is chosen fresh from the foreground or
 * background interval. A push message with data cancels the pending run and restarts the
 * countdown, deferring the next poll. destroy removes the pending run.
 */
package jaldalix.common.plugin;

import android.os.Handler;

public abstract class BaseCompensator {
    protected final String mTag;
    protected final AppState appState;
    protected final SyncSender sender;
    private final HandlerProvider<Handler> handlerProvider;
    private final Runnable pollTask;
    private Intervals intervals;

    /** Request intervals in seconds. */
    public static class Intervals {
        long foregroundInterval;
        long backgroundInterval;

        Intervals() {}
    }

    public BaseCompensator(
            String tag, AppState appState, SyncSender sender, HandlerProvider<Handler> handlerProvider,
            Intervals intervals
    ) {
        this.mTag = tag;
        this.appState = appState;
        this.sender = sender;
        this.handlerProvider = handlerProvider;
        this.intervals = intervals;
        // One shared Runnable instance, so removeCallbacks can match and cancel exactly the posted
        // run.
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                doSync();
                scheduleNext();
            }
        };
    }

    abstract public void doSync();

    public void onReceive(PushMessage message) {
        if (hasData(message)) {
            resetRotation();
        }
    }

    public abstract boolean hasData(PushMessage message);

    private void resetRotation() {
        Log.d(mTag + "receive data, do reset rotate");
        // Removing before rescheduling keeps at most one pending run instead of stacking a second.
        handlerProvider.get().removeCallbacks(pollTask);
        scheduleNext();
    }

    public void start(boolean skipSync) {
        if (!skipSync) {
            doSync();
        }
        scheduleNext();
    }

    private void scheduleNext() {
        long interval = getIntervalMillis();
        Log.d(mTag + "next time to request: " + (interval / 1000) + "s");
        // A negative interval stops the loop; e.g. background -1 gives -1000 ms and nothing is
        // posted.
        if (interval < 0) {
            return;
        }
        handlerProvider.get().postDelayed(pollTask, interval);
    }

    public long getIntervalMillis() {
        // Seconds to milliseconds: 30 gives 30000.
        return (appState.isForeground()
                ? intervals.foregroundInterval
                : intervals.backgroundInterval) * 1000;
    }

    abstract public int getStatus();

    abstract public String getType();

    public void destroy() {
        handlerProvider.get().removeCallbacks(pollTask);
    }

    public void setIntervals(Intervals intervals) {
        // Takes effect at the next scheduling; an already posted run keeps its old delay.
        this.intervals = intervals;
    }

    public @interface StateDef {
        int STATE_IDLE = 1;
        int STATE_ACTIVE = 2;
    }
}
