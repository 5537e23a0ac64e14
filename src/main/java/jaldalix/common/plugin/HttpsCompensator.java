package jaldalix.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Compensator that polls through a PollTask. It chooses idle or ready intervals from SyncConfig
 * and rebuilds the task when polling is restarted.
 */
public final class HttpsCompensator implements Compensator {
    public static ChangeQuickRedirect changeQuickRedirect;

    protected final AppState pollHost;
    private final DataWriter statusDispatcher;
    protected final HandlerProvider<Handler> handler;
    private SyncConfig pollConfig;
    private Poller pollTask;
    private final boolean readyToPoll;

    /**
     * The public constructor fixes readyToPoll to false for this instance.
     */
    public HttpsCompensator(AppState pollHost,
                            HandlerProvider<Handler> handler,
                            DataWriter statusDispatcher) {
        this((AppState) ZeusTransformUtils.wrapperContextForParams(pollHost, AppState.class, "jaldalix.plugin.common"),
                handler,
                (DataWriter) ZeusTransformUtils.wrapperContextForParams(statusDispatcher, DataWriter.class,
                        "jaldalix.plugin.common"),
                false);
    }

    HttpsCompensator(AppState pollHost,
                     HandlerProvider<Handler> handler,
                     DataWriter statusDispatcher,
                     boolean readyToPoll) {
        pollHost = (AppState) ZeusTransformUtils.wrapperContextForParams(pollHost, AppState.class,
                "jaldalix.plugin.common");
        statusDispatcher = (DataWriter) ZeusTransformUtils.wrapperContextForParams(statusDispatcher, DataWriter.class,
                "jaldalix.plugin.common");
        this.pollHost = pollHost;
        this.handler = handler;
        this.statusDispatcher = statusDispatcher;
        // This value is fixed per instance and passed to every pollTask.start call.
        this.readyToPoll = readyToPoll;
    }

    @Override
    public void start(SyncConfig pollConfig, boolean readyToPoll) {
        // The boolean is boxed as a Byte, 1 or 0, in the patch argument array.
        if (PatchProxy.proxy(new Object[]{pollConfig, new Byte(readyToPoll ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, "d8e18fe5d56fe3a5ba393368175a4e23") != null) {
            return;
        }
        Log.d("Compensator: HttpsCompensator start readyToPoll = " + readyToPoll);
        this.pollConfig = pollConfig;
        // A task from an earlier start is destroyed before it is replaced.
        if (pollTask != null) {
            pollTask.destroy();
        }
        Poller.PollIntervals intervals = new Poller.PollIntervals();
        // The parameter selects the task type and its interval pair. start() always receives the
        // value fixed at construction.
        if (readyToPoll) {
            intervals.foregroundSeconds = pollConfig.getPoll();
            intervals.backgroundSeconds = pollConfig.getBackgroundPoll();
            pollTask = new PullPoller(pollHost, statusDispatcher, handler, intervals);
        } else {
            intervals.foregroundSeconds = pollConfig.getSync();
            intervals.backgroundSeconds = pollConfig.getBackgroundSync();
            pollTask = new HeartBeatPoller(pollHost, statusDispatcher, handler, intervals);
        }
        pollTask.start(this.readyToPoll);
    }

    @Override
    public void updateConfig(SyncConfig pollConfig) {
        if (PatchProxy.proxy(new Object[]{pollConfig}, this, changeQuickRedirect, false,
                "6f48a0f2eb6461bbfc6befe19b5658e5") != null) {
            return;
        }
        this.pollConfig = pollConfig;
        Poller.PollIntervals intervals = new Poller.PollIntervals();
        // startPolling must have run first so that pollTask exists. A task reporting status 1 gets
        // idle intervals and any other status gets ready intervals.
        if (pollTask.getStatus() == 1) {
            intervals.foregroundSeconds = pollConfig.getSync();
            intervals.backgroundSeconds = pollConfig.getBackgroundSync();
        } else {
            intervals.foregroundSeconds = pollConfig.getPoll();
            intervals.backgroundSeconds = pollConfig.getBackgroundPoll();
        }
        // Intervals are updated on the existing task; no new task is created.
        pollTask.setIntervals(intervals);
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "d6904d3effa81a9814da45e8e648addc") != null) {
            return;
        }
        Log.d("Compensator: HttpsCompensator destroy");
        // This is a no-op if polling never started. pollTask keeps its reference after being
        // destroyed.
        if (pollTask != null) {
            pollTask.destroy();
        }
    }

    @Override
    public void onReadyToPoll() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "1086b4007446aef343251258e8cc1dba") != null) {
            return;
        }
        // Replace a missing or status-1 task with a new ready poll task.
        if (pollTask == null || pollTask.getStatus() == 1) {
            // The old task is destroyed before it is replaced, so two tasks never poll at once.
            if (pollTask != null) {
                pollTask.destroy();
            }
            Poller.PollIntervals intervals = new Poller.PollIntervals();
            // This relies on a pollConfig stored by an earlier startPolling or updatePolling. A
            // task in any status other than 1 is left running unchanged.
            intervals.foregroundSeconds = pollConfig.getPoll();
            intervals.backgroundSeconds = pollConfig.getBackgroundPoll();
            pollTask = new PullPoller(pollHost, statusDispatcher, handler, intervals);
            pollTask.start(readyToPoll);
        }
    }
}
