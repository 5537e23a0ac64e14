/*
 * Wraps one BaseCompensator at a time and swaps its kind. start picks a SyncCompensator, or a
 * PollCompensator when ready to poll. restart replaces a missing or idle one with a polling one.
 * Intervals always come from the config's background values, set equally for foreground and
 * background. Incoming messages go to the current compensator. Nothing here is synchronized, so
 * callers must serialize calls, as PushDispatcher does with its lock.
 */
package jaldalix.common.plugin;

import android.os.Handler;

public final class WsConnectedCompensatorV2 implements CompensatorV2 {
    /**
     * Passed to each compensator that start creates; restart ignores it and always passes true.
     */
    private final boolean skipInitialRequest;
    protected final AppState appState;
    protected final HandlerProvider<Handler> handlerProvider;
    private final SyncSender sender;
    /**
     * The current compensator: null until start or restart first runs, then replaced but never
     * cleared.
     */
    private BaseCompensator compensator;

    private SyncConfig config;

    WsConnectedCompensatorV2(
            AppState appState, HandlerProvider<Handler> handlerProvider, SyncSender sender,
            boolean skipInitialRequest) {
        this.appState = appState;
        this.handlerProvider = handlerProvider;
        this.sender = sender;
        this.skipInitialRequest = skipInitialRequest;
    }

    /**
     * Both intervals get the same value, so foreground state never changes the delay here.
     */
    @Override
    public void start(SyncConfig config, boolean readyToPoll) {
        Log.d("[Compensator] WsConnectedCompensator start readyToPoll = " + readyToPoll);
        this.config = config;
        BaseCompensator.Intervals intervals = new BaseCompensator.Intervals();
        // For example, with readyToPoll false and a background sync value of 30000, both intervals
        // become 30000 and a SyncCompensator runs.
        if (readyToPoll) {
            intervals.foregroundInterval = config.getBackgroundPoll();
            intervals.backgroundInterval = config.getBackgroundPoll();
            compensator = new PollCompensator("[Compensator] ", appState, sender,
                    handlerProvider, intervals);
        } else {
            intervals.foregroundInterval = config.getBackgroundSync();
            intervals.backgroundInterval = config.getBackgroundSync();
            compensator = new SyncCompensator("[Compensator] ", appState, sender,
                    handlerProvider, intervals);
        }
        compensator.start(skipInitialRequest);
    }

    /**
     * Requires start() to have run, because compensator is dereferenced without a null check. An
     * idle compensator gets sync intervals and any other gets poll intervals. The new values apply
     * from its next scheduled run.
     */
    @Override
    public void updateConfig(SyncConfig config) {
        this.config = config;
        BaseCompensator.Intervals intervals = new BaseCompensator.Intervals();
        // Only STATE_IDLE selects sync values. PollCompensator always reports STATE_ACTIVE, so it
        // always gets poll values.
        if (compensator.getStatus() == BaseCompensator.StateDef.STATE_IDLE) {
            intervals.foregroundInterval = config.getBackgroundSync();
            intervals.backgroundInterval = config.getBackgroundSync();
        } else {
            intervals.foregroundInterval = config.getBackgroundPoll();
            intervals.backgroundInterval = config.getBackgroundPoll();
        }
        compensator.setIntervals(intervals);
    }

    /**
     * compensator stays null until start() runs.
     */
    @Override
    public void destroy() {
        Log.d("[Compensator] WsConnectedCompensator destroy");
        if (compensator != null) {
            compensator.destroy();
        }
    }

    @Override
    public void dispatch(PushMessage message) {
        if (compensator != null) {
            // Messages that arrive before start are dropped.
            compensator.onReceive(message);
        }
    }

    /**
     * Only an absent or idle compensator is replaced. An active one keeps running untouched.
     * config must already be set by start() or updateConfig(). The old instance is
     * destroyed first so its pending task stops firing. start(true) waits one poll interval before
     * the first request.
     */
    @Override
    public void restart() {
        // For example, after start(config, false) the status decides: an idle compensator becomes
        // a PollCompensator. A PollCompensator is always active and is left alone, so repeated
        // restarts never stack pollers.
        if (compensator == null
                || compensator.getStatus() == BaseCompensator.StateDef.STATE_IDLE) {
            if (compensator != null) {
                compensator.destroy();
            }
            BaseCompensator.Intervals intervals = new BaseCompensator.Intervals();
            intervals.foregroundInterval = config.getBackgroundPoll();
            intervals.backgroundInterval = config.getBackgroundPoll();
            compensator = new PollCompensator("[Compensator] ", appState, sender,
                    handlerProvider, intervals);
            compensator.start(true);
        }
    }

    @Override
    public int getMode() {
        return 1;
    }
}
