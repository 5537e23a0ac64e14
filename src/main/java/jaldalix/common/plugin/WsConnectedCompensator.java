/*
 * Drives a single Poller while the websocket is connected. start() picks a PullPoller using the
 * backgroundPoll interval when polling is allowed, and a HeartBeatPoller using the backgroundSync
 * interval when it is not. Both the foreground and background intervals get the same value, so the
 * app's foreground state does not change the rate. updateConfig() and onReadyToPoll() read the
 * poller and config that start() sets, so start() must run first. onReadyToPoll() replaces a
 * heartbeat poller with a pull poller, stopping the old one before starting the new one.
 */
package jaldalix.common.plugin;

import android.os.Handler;

public final class WsConnectedCompensator implements Compensator {

    protected final AppState appState;
    private final DataWriter dataWriter;
    protected final HandlerProvider<Handler> handlerProvider;
    /**
     * Passed to every poller this instance starts. The three-argument constructor sets it to
     * false, so that poller polls immediately.
     */
    private final boolean skipFirstPoll;
    private SyncConfig config;
    private Poller poller;

    WsConnectedCompensator(AppState appState,
                           HandlerProvider<Handler> handlerProvider,
                           DataWriter dataWriter) {
        this(appState, handlerProvider, dataWriter, false);
    }

    WsConnectedCompensator(AppState appState,
                           HandlerProvider<Handler> handlerProvider,
                           DataWriter dataWriter,
                           boolean skipFirstPoll) {
        this.appState = appState;
        this.handlerProvider = handlerProvider;
        this.dataWriter = dataWriter;
        this.skipFirstPoll = skipFirstPoll;
    }

    @Override
    public void start(SyncConfig config, boolean readyToPoll) {
        Log.d("Compensator: WsConnectedCompensator start readyToPoll = " + readyToPoll);
        this.config = config;
        Poller.PollIntervals intervals = new Poller.PollIntervals();
        // If getBackgroundPoll() returns 60, for example, both intervals are 60, and the pull
        // poller waits 60000 ms between polls.
        if (readyToPoll) {
            intervals.foregroundSeconds = config.getBackgroundPoll();
            intervals.backgroundSeconds = config.getBackgroundPoll();
            poller = new PullPoller(appState, dataWriter, handlerProvider, intervals);
        } else {
            intervals.foregroundSeconds = config.getBackgroundSync();
            intervals.backgroundSeconds = config.getBackgroundSync();
            poller = new HeartBeatPoller(appState, dataWriter, handlerProvider, intervals);
        }
        poller.start(skipFirstPoll);
    }

    @Override
    public void updateConfig(SyncConfig config) {
        this.config = config;
        Poller.PollIntervals intervals = new Poller.PollIntervals();
        // The interval source follows the kind of poller that is running, so a config update never
        // turns a heartbeat into a pull poller or the other way round.
        if (poller.getStatus() == Poller.PollType.TYPE_HEART_BEAT) {
            intervals.foregroundSeconds = config.getBackgroundSync();
            intervals.backgroundSeconds = config.getBackgroundSync();
        } else {
            intervals.foregroundSeconds = config.getBackgroundPoll();
            intervals.backgroundSeconds = config.getBackgroundPoll();
        }
        poller.setIntervals(intervals);
    }

    @Override
    public void destroy() {
        Log.d("Compensator: WsConnectedCompensator destroy");
        // Guards a destroy() that comes before start() has created a poller.
        if (poller != null) {
            poller.destroy();
        }
    }

    @Override
    public void onReadyToPoll() {
        // Switch from heart beat to pulling once polling is allowed.
        if (poller == null || poller.getStatus() == Poller.PollType.TYPE_HEART_BEAT) {
            // The old poller's pending task must be removed first, or two chains would keep
            // posting on the same handler.
            if (poller != null) {
                poller.destroy();
            }
            Poller.PollIntervals intervals = new Poller.PollIntervals();
            intervals.foregroundSeconds = config.getBackgroundPoll();
            intervals.backgroundSeconds = config.getBackgroundPoll();
            poller = new PullPoller(appState, dataWriter, handlerProvider, intervals);
            poller.start(skipFirstPoll);
        }
    }
}
