/*
 * Pulls sync cursors for the current device on each poll and hands them to the DataWriter. The
 * device info is fetched first, the repository is queried with its ids, each returned entry is
 * copied into a SyncCursor, and the whole list is written in one call. A missing device, a failed
 * query or an empty result ends that poll without writing. Because the base pollTask reschedules
 * after poll() returns, an early return still leaves the next poll scheduled.
 */
package jaldalix.common.plugin;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PullPoller extends Poller {

    public PullPoller(AppState appState, DataWriter dataWriter,
                      HandlerProvider<Handler> handlerProvider, Poller.PollIntervals intervals) {
        super(appState, dataWriter, handlerProvider, intervals);
    }

    @Override
    public void poll() {
        Log.d("Compensator: start send poll");
        DeviceInfoManager.DeviceInfo deviceInfo = ServiceRegistry.get(DeviceInfoProvider.class).getDeviceInfo();
        // Without device info there are no ids to query with, so this poll is skipped.
        if (null == deviceInfo) {
            Log.e("Compensator: device info is null when http pull");
            return;
        }

        SyncLogRepository syncLogRepository = ServiceRegistry.get(SyncLogRepository.class);
        Collection<SyncIdCursorEntry> cursorEntries;
        try {
            // Any exception from the query is caught. It is logged and reported to
            // ExceptionMonitor, and the poll then returns instead of writing partial data.
            cursorEntries = syncLogRepository.queryCurrentSyncIdAndCursor(
                    deviceInfo.deviceId, deviceInfo.secondaryId);
        } catch (Exception exception) {
            exception.printStackTrace();
            ExceptionMonitor.getInstance().ensureNotReachHere(exception,
                    "execute sql failed at queryCurrentSyncIdAndCursor when doPull");
            return;
        }

        if(cursorEntries == null || cursorEntries.isEmpty()){
            return;
        }

        List<SyncCursor> cursorList = new ArrayList<>();
        // Each entry maps to exactly one cursor with the same five fields, so the order and count
        // of entries are kept.
        for(SyncIdCursorEntry entry: cursorEntries){
            SyncCursor cursor = new SyncCursor();
            cursor.syncId = entry.syncId;
            cursor.position = entry.position;
            cursor.did = entry.did;
            cursor.uid = entry.uid;
            cursor.type = entry.type;
            cursorList.add(cursor);
        }

        if (!cursorList.isEmpty()) {
            dataWriter.write(cursorList);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.d("Compensator: cancelPoll");
    }

    @Override
    public int getStatus() {
        // WsConnectedCompensator checks this value to tell a pull poller from a heartbeat poller.
        return PollType.TYPE_POLL;
    }
}
