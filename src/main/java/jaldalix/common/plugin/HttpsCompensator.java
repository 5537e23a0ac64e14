package jaldalix.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Compensator that polls through a PollTask. It chooses idle or ready intervals from PollConfig
 * and rebuilds the task when polling is restarted.
 */
public final class HttpsCompensator implements Compensator {
    public static ChangeQuickRedirect changeQuickRedirect;

    protected final PollHost pollHost;
    private final RouterApi statusDispatcher;
    protected final HandlerProvider<Handler> handler;
    private PollConfig pollConfig;
    private PollTask pollTask;
    private final boolean readyToPoll;

    /**
     * The public constructor fixes readyToPoll to false for this instance.
     */
    public HttpsCompensator(PollHost pollHost,
                            HandlerProvider<Handler> handler,
                            RouterApi statusDispatcher) {
        this((PollHost) ZeusTransformUtils.wrapperContextForParams(pollHost, PollHost.class, "jaldalix.plugin.common"),
                handler,
                (RouterApi) ZeusTransformUtils.wrapperContextForParams(statusDispatcher, RouterApi.class,
                        "jaldalix.plugin.common"),
                false);
    }

    HttpsCompensator(PollHost pollHost,
                     HandlerProvider<Handler> handler,
                     RouterApi statusDispatcher,
                     boolean readyToPoll) {
        pollHost = (PollHost) ZeusTransformUtils.wrapperContextForParams(pollHost, PollHost.class,
                "jaldalix.plugin.common");
        statusDispatcher = (RouterApi) ZeusTransformUtils.wrapperContextForParams(statusDispatcher, RouterApi.class,
                "jaldalix.plugin.common");
        this.pollHost = pollHost;
        this.handler = handler;
        this.statusDispatcher = statusDispatcher;
        // This value is fixed per instance and passed to every pollTask.start call.
        this.readyToPoll = readyToPoll;
    }

    @Override
    public void startPolling(PollConfig pollConfig, boolean readyToPoll) {
        // The boolean is boxed as a Byte, 1 or 0, in the patch argument array.
        if (PatchProxy.proxy(new Object[]{pollConfig, new Byte(readyToPoll ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, "d8e18fe5d56fe3a5ba393368175a4e23") != null) {
            return;
        }
        Log.d("Compensator: HttpsCompensator start readyToPoll = " + readyToPoll);
        this.pollConfig = pollConfig;
        PollTask.PollIntervals intervals = new PollTask.PollIntervals();
        // The parameter selects the task type and its interval pair. start() always receives the
        // value fixed at construction.
        if (readyToPoll) {
            intervals.foregroundSeconds = pollConfig.getReadyForegroundSeconds();
            intervals.backgroundSeconds = pollConfig.getReadyBackgroundSeconds();
            pollTask = new ReadyPollTask(pollHost, statusDispatcher, handler, intervals);
        } else {
            intervals.foregroundSeconds = pollConfig.getIdleForegroundSeconds();
            intervals.backgroundSeconds = pollConfig.getIdleBackgroundSeconds();
            pollTask = new IdlePollTask(pollHost, statusDispatcher, handler, intervals);
        }
        pollTask.start(this.readyToPoll);
    }

    @Override
    public void updatePolling(PollConfig pollConfig) {
        if (PatchProxy.proxy(new Object[]{pollConfig}, this, changeQuickRedirect, false,
                "6f48a0f2eb6461bbfc6befe19b5658e5") != null) {
            return;
        }
        this.pollConfig = pollConfig;
        PollTask.PollIntervals intervals = new PollTask.PollIntervals();
        // startPolling must have run first so that pollTask exists. A task reporting status 1 gets
        // idle intervals and any other status gets ready intervals.
        if (pollTask.getStatus() == 1) {
            intervals.foregroundSeconds = pollConfig.getIdleForegroundSeconds();
            intervals.backgroundSeconds = pollConfig.getIdleBackgroundSeconds();
        } else {
            intervals.foregroundSeconds = pollConfig.getReadyForegroundSeconds();
            intervals.backgroundSeconds = pollConfig.getReadyBackgroundSeconds();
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
    public void restartPolling() {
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
            PollTask.PollIntervals intervals = new PollTask.PollIntervals();
            // This relies on a pollConfig stored by an earlier startPolling or updatePolling. A
            // task in any status other than 1 is left running unchanged.
            intervals.foregroundSeconds = pollConfig.getReadyForegroundSeconds();
            intervals.backgroundSeconds = pollConfig.getReadyBackgroundSeconds();
            pollTask = new ReadyPollTask(pollHost, statusDispatcher, handler, intervals);
            pollTask.start(readyToPoll);
        }
    }
}
