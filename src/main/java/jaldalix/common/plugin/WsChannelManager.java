/*
 * Lazily builds one shared WsChannel and hands it out. getInstance wraps the caller's context for
 * the plugin, then uses double-checked locking so createInstance runs only once. createInstance
 * starts a handler thread and creates one ChannelStore for both the dispatcher and the channel. It
 * passes the thread's looper, a config provider, the store, the dispatcher and an event listener
 * into WsChannel, then links the dispatcher back to the new channel.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.os.HandlerThread;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Collections;
import java.util.Map;

/**
 * 模块控制类
 */
public class WsChannelManager {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Marked volatile so a thread reading it outside the lock sees a fully built channel; it is
     * written only inside the lock in getInstance.
     */
    private static volatile WsChannel instance = null;

    private WsChannelManager() {

    }

    public static WsChannel getInstance(Context context) {
        // When a patch handles this call, its result is returned in place of the lazily built
        // channel.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "c696e77cef7dd311a7e936c7b0db0ea8");
        if (proxy != null) return (WsChannel) proxy.result;

        // 使用插件初始化channel
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common");
        // The first check skips the lock once the channel exists, and the second check inside the
        // lock stops two racing threads from each building one. Later calls ignore their context.
        if (instance == null) {
            synchronized (WsChannel.class) {
                if (instance == null) {
                    instance = createInstance(context);
                }
            }
        }
        return instance;
    }

    private static WsChannel createInstance(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "26c7a1901182709f33dabb5b245cc263");
        if (proxy != null) return (WsChannel) proxy.result;

        // 使用插件初始化channel
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.common");
        // The thread is started before its looper is read, because getLooper returns null for a
        // thread that has not started.
        HandlerThread wschannel = new HandlerThread("wschannel");
        wschannel.start();
        final ChannelStore store = new ChannelStore();
        final ChannelDispatcher channelDispatcher = new ChannelDispatcher(context, store);

        ChannelEventListener channelEventListener = new ChannelEventListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onEvent(ChannelEvent event) {
                if (PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, "cd11ee8899f5d8d0dd303a60fe9c4d75") != null) return;

                event = (ChannelEvent) ZeusTransformUtils.wrapperContextForParams(event, ChannelEvent.class, "jaldalix.plugin.common");
            }

            @Override
            public void onStop() {
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        };
        WsChannel wsChannel = new WsChannel(context,
                wschannel.getLooper(),
                new ChannelConfigProvider() {

                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void setConfigs(Map<Integer, ChannelConfig> configs) {
                        if (PatchProxy.proxy(new Object[]{configs}, this, changeQuickRedirect, false, "ad51ffe728f8dec9716740ea55e65769") != null) return;

                        configs = (Map<Integer, ChannelConfig>) ZeusTransformUtils.wrapperContextForParams(configs, Map.class, "jaldalix.plugin.common");
                    }

                    @Override
                    public Map<Integer, ChannelConfig> getConfigs() {
                        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "402e085459a12a69f6eb03243b05314e");
                        if (proxy != null) return (Map<Integer, ChannelConfig>) proxy.result;
                        // Returns an empty map, so this provider supplies no channel configs
                        // unless a patch returns its own result.
                        return Collections.emptyMap();
                    }
                }, store, channelDispatcher, channelEventListener
        );
        // The dispatcher was created before the channel existed, so it receives the channel only
        // after the constructor returns.
        channelDispatcher.setWsChannel(wsChannel);
        return wsChannel;
    }

}
