/*
 * A BaseCompensator whose scheduled work is one poll request through SyncSender. Only messages
 * with non-empty text count as data.
 */
package jaldalix.common.plugin;

import android.os.Handler;

public final class PollCompensator extends BaseCompensator {
    public PollCompensator(
            String tag, AppState appState, SyncSender sender,
            HandlerProvider<Handler> handlerProvider,
            Intervals intervals) {
        super(tag, appState, sender, handlerProvider, intervals);
    }

    /**
     * A null or empty payload does not reset the timer.
     */
    @Override
    public boolean hasData(PushMessage message) {
        return message != null && message.payload != null && !message.payload.isEmpty();
    }

    @Override
    public void doSync() {
        // mTag comes from the constructor's tag and prefixes the line.
        Log.d(mTag + "start send Poll");
        sender.sendPoll();
    }

    @Override
    public void destroy() {
        // Base teardown runs first; this override only adds a log line.
        super.destroy();
        Log.d(mTag + "cancelPoll");
    }

    /**
     * Always active, so restart() leaves it running.
     */
    @Override
    public int getStatus() {
        return StateDef.STATE_ACTIVE;
    }

    @Override
    public String getType() {
        return "poll";
    }
}
