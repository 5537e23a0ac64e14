package jaldalix.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Compensator that polls through a Poller. It chooses idle or ready intervals from SyncConfig
 * and rebuilds the poller when polling is restarted.
 */
public final class HttpsCompensator implements Compensator {
    public static ChangeQuickRedirect changeQuickRedirect;

    protected final AppState appState;
    private final DataWriter dataWriter;
    protected final HandlerProvider<Handler> handlerProvider;
    private SyncConfig config;
    private Poller poller;
    private final boolean skipFirstPoll;

    /**
     * The public constructor fixes skipFirstPoll to false for this instance.
     */
    public HttpsCompensator(AppState appState,
                            HandlerProvider<Handler> handlerProvider,
                            DataWriter dataWriter) {
        this((AppState) ZeusTransformUtils.wrapperContextForParams(appState, AppState.class, "jaldalix.plugin.common"),
                handlerProvider,
                (DataWriter) ZeusTransformUtils.wrapperContextForParams(dataWriter, DataWriter.class,
                        "jaldalix.plugin.common"),
                false);
    }

    HttpsCompensator(AppState appState,
                     HandlerProvider<Handler> handlerProvider,
                     DataWriter dataWriter,
                     boolean skipFirstPoll) {
        appState = (AppState) ZeusTransformUtils.wrapperContextForParams(appState, AppState.class,
                "jaldalix.plugin.common");
        dataWriter = (DataWriter) ZeusTransformUtils.wrapperContextForParams(dataWriter, DataWriter.class,
                "jaldalix.plugin.common");
        this.appState = appState;
        this.handlerProvider = handlerProvider;
        this.dataWriter = dataWriter;
        // This value is fixed per instance and passed to every poller.start call.
        this.skipFirstPoll = skipFirstPoll;
    }

    @Override
    public void start(SyncConfig config, boolean readyToPoll) {
        // The boolean is boxed as a Byte, 1 or 0, in the patch argument array.
        if (PatchProxy.proxy(new Object[]{config, new Byte(readyToPoll ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, "d8e18fe5d56fe3a5ba393368175a4e23") != null) {
            return;
        }
        Log.d("Compensator: HttpsCompensator start readyToPoll = " + readyToPoll);
        this.config = config;
        // A poller from an earlier start is destroyed before it is replaced.
        if (poller != null) {
            poller.destroy();
        }
        Poller.PollIntervals intervals = new Poller.PollIntervals();
        // The parameter selects the poller type and its interval pair. The poller's start always
        // receives the value fixed at construction.
        if (readyToPoll) {
            intervals.foregroundSeconds = config.getPoll();
            intervals.backgroundSeconds = config.getBackgroundPoll();
            poller = new PullPoller(appState, dataWriter, handlerProvider, intervals);
        } else {
            intervals.foregroundSeconds = config.getSync();
            intervals.backgroundSeconds = config.getBackgroundSync();
            poller = new HeartBeatPoller(appState, dataWriter, handlerProvider, intervals);
        }
        poller.start(skipFirstPoll);
    }

    @Override
    public void updateConfig(SyncConfig config) {
        if (PatchProxy.proxy(new Object[]{config}, this, changeQuickRedirect, false,
                "6f48a0f2eb6461bbfc6befe19b5658e5") != null) {
            return;
        }
        this.config = config;
        Poller.PollIntervals intervals = new Poller.PollIntervals();
        // start must have run first so that poller exists. A heart-beat poller gets idle
        // intervals and any other gets ready intervals.
        if (poller.getStatus() == Poller.PollType.TYPE_HEART_BEAT) {
            intervals.foregroundSeconds = config.getSync();
            intervals.backgroundSeconds = config.getBackgroundSync();
        } else {
            intervals.foregroundSeconds = config.getPoll();
            intervals.backgroundSeconds = config.getBackgroundPoll();
        }
        // Intervals are updated on the existing poller; no new poller is created.
        poller.setIntervals(intervals);
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "d6904d3effa81a9814da45e8e648addc") != null) {
            return;
        }
        Log.d("Compensator: HttpsCompensator destroy");
        // This is a no-op if polling never started. poller keeps its reference after being
        // destroyed.
        if (poller != null) {
            poller.destroy();
        }
    }

    @Override
    public void onReadyToPoll() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "1086b4007446aef343251258e8cc1dba") != null) {
            return;
        }
        // Replace a missing or heart-beat poller with a new pull poller.
        if (poller == null || poller.getStatus() == Poller.PollType.TYPE_HEART_BEAT) {
            // The old poller is destroyed before it is replaced, so two pollers never poll at once.
            if (poller != null) {
                poller.destroy();
            }
            Poller.PollIntervals intervals = new Poller.PollIntervals();
            // This relies on a config stored by an earlier start or updateConfig. A pull
            // poller is left running unchanged.
            intervals.foregroundSeconds = config.getPoll();
            intervals.backgroundSeconds = config.getBackgroundPoll();
            poller = new PullPoller(appState, dataWriter, handlerProvider, intervals);
            poller.start(skipFirstPoll);
        }
    }
}
