/*
 * Runs poll() repeatedly on a handler thread, where the subclass supplies poll() and getStatus().
 * start() can poll once right away, then posts pollTask, and pollTask polls and posts itself
 * again, so one chain of delayed tasks runs until destroy() removes the pending task. Each delay
 * is read from the current intervals when the next poll is scheduled, choosing the foreground or
 * background value from AppState at that moment.
 */
package jaldalix.common.plugin;

import android.os.Handler;

public abstract class Poller {

    protected final AppState appState;
    private final Runnable pollTask;
    private final HandlerProvider<Handler> handlerProvider;
    protected final DataWriter dataWriter;
    private PollIntervals intervals;

    /**
     * Kinds returned by getStatus(), so callers can tell a heartbeat poller from a pull poller
     * without type checks.
     */
    public @interface PollType {
        public static final int TYPE_HEART_BEAT = 1;
        public static final int TYPE_POLL = 2;
    }

    public abstract int getStatus();

    public Poller(AppState appState, DataWriter dataWriter,
                  HandlerProvider<Handler> handlerProvider, PollIntervals intervals) {
        // A single Runnable instance is posted every time, which lets destroy() cancel whichever
        // run is pending with one removeCallbacks call.
        pollTask = new Runnable() {
            @Override
            public void run() {
                poll();
                scheduleNextPoll();
            }
        };

        this.appState = appState;
        this.dataWriter = dataWriter;
        this.handlerProvider = handlerProvider;
        this.intervals = intervals;
    }

    public abstract void poll();

    // When the flag is true the first poll waits for the scheduled delay.
    public void start(boolean skipFirstPoll) {
        if (!skipFirstPoll) {
            poll();
        }
        scheduleNextPoll();
    }

    private void scheduleNextPoll() {
        long delay = computeNextPollDelay();
        Log.d("Compensator: next time to request: " + delay / 1000 + "s");
        // A negative delay ends the chain, because nothing is posted and no further poll runs.
        if (delay < 0) {
            return;
        }
        handlerProvider.get().postDelayed(pollTask, delay);
    }

    public long computeNextPollDelay() {
        // Seconds become milliseconds for postDelayed, so foregroundSeconds 30 gives a delay of
        // 30000 ms while the app is in the foreground.
        long seconds = appState.isForeground() ? intervals.foregroundSeconds : intervals.backgroundSeconds;
        return seconds * 1000;
    }

    public void destroy() {
        handlerProvider.get().removeCallbacks(pollTask);
    }

    /**
     * Takes effect from the next scheduling, and a task that is already posted keeps its old
     * delay.
     */
    public void setIntervals(PollIntervals intervals) {
        this.intervals = intervals;
    }

    public static class PollIntervals {
        long foregroundSeconds;
        long backgroundSeconds;

        PollIntervals() {}
    }
}
