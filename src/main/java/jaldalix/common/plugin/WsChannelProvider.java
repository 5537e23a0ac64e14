/*
 * Lazily builds one shared WsChannel and returns the same instance to every caller. getInstance
 * wraps the context, then uses double-checked locking on the volatile field, so concurrent first
 * calls still build a single channel. createChannel starts a dedicated thread and builds storage,
 * one shared ChannelStore and two dispatchers, then links the channel back into its dispatcher.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class WsChannelProvider {
    public static ChangeQuickRedirect changeQuickRedirect;

    private WsChannelProvider() {
    }

    /**
     * Volatile, so a thread that skips the lock still sees a fully built channel.
     */
    private volatile static WsChannel instance;

    public static WsChannel getInstance(Context context) {
        // Hot-patch hook: a patched implementation takes over when present
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                "cfbc254f30c8baed9964b33aa95c66fd");
        if (result != null) {
            return (WsChannel) result.result;
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.common");
        if (instance == null) {
            synchronized (WsChannel.class) {
                // Only the first caller's context reaches createChannel; later contexts are
                // wrapped and then ignored.
                if (instance == null) {
                    instance = createChannel(context);
                }
            }
        }
        return instance;
    }

    private static WsChannel createChannel(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                "d9619580668ba3b617efe11b555957c4");
        if (result != null) {
            return (WsChannel) result.result;
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.common");
        // The thread is started and never quit here; its looper serves both the channel and the
        // WsDispatcher handler.
        HandlerThread handlerThread = new HandlerThread("wschannel");
        handlerThread.start();
        ChannelStore channelStore = new ChannelStore();
        ChannelDispatcher channelDispatcher = new ChannelDispatcher(context, channelStore);
        // The callback does nothing with the messages it receives.
        WsDispatcher wsDispatcher = new WsDispatcher(context, new WeakHandler(handlerThread.getLooper(), new WeakHandler.IHandler() {
            @Override
            public void handleMsg(Message msg) {

            }
        }));
        WsChannel wsChannel = new WsChannel(context,
                handlerThread.getLooper(),
                new WsStorage(context),
                channelStore,
                channelDispatcher,
                wsDispatcher);
        // Dispatcher and channel refer to each other, so the link is set only after the channel
        // exists.
        channelDispatcher.setWsChannel(wsChannel);
        return wsChannel;
    }
}
