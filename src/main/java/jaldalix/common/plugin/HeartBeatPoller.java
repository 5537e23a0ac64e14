/*
 * A Poller whose every poll writes an empty cursor list through the shared DataWriter, and which
 * reports the heartbeat poll type as its status.
 */
package jaldalix.common.plugin;

import android.os.Handler;

import java.util.Collections;

/**
 * Writes an empty cursor list, a heartbeat, until polling is allowed.
 */
public final class HeartBeatPoller extends Poller {

    public HeartBeatPoller(AppState appState, DataWriter dataWriter,
                           HandlerProvider<Handler> handlerProvider, Poller.PollIntervals intervals) {
        super(appState, dataWriter, handlerProvider, intervals);
    }

    @Override
    public void poll() {
        Log.d("Compensator: send heart beat");
        // The list is empty, so the write carries no cursors; only its arrival matters.
        dataWriter.write(Collections.<SyncCursor>emptyList());
    }

    @Override
    public int getStatus() {
        return PollType.TYPE_HEART_BEAT;
    }
}
