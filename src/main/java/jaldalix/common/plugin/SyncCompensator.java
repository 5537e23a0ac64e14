/*
 * Polls by asking the sender for a sync and counts a push as data only when its payload is
 * non-empty; reports idle status and type "sync".
 */
package jaldalix.common.plugin;

import android.os.Handler;

public final class SyncCompensator extends BaseCompensator {
    public SyncCompensator(
            String tag, AppState appState, SyncSender sender,
            HandlerProvider<Handler> handlerProvider,
            Intervals intervals) {
        super(tag, appState, sender, handlerProvider, intervals);
    }

    @Override
    public boolean hasData(PushMessage message) {
        // A null message or payload, or an empty payload, leaves the running countdown untouched.
        return message != null && message.payload != null && !message.payload.isEmpty();
    }

    @Override
    public void doSync() {
        Log.d(mTag + "start send Sync");
        sender.sendSync();
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.d(mTag + "cancelSync");
    }

    @Override
    public int getStatus() {
        return StateDef.STATE_IDLE;
    }

    @Override
    public String getType() {
        return "sync";
    }
}
