/*
 * Turns each channel event into a handler message coded by the event's channel id and carrying the
 * event. It drops every pending message when the channel stops. Each time it is asked whether
 * dispatch is on, it reads the per-context channel settings.
 */
package jaldalix.common.plugin;

import android.content.Context;

import com.bytedance.common.utility.collection.WeakHandler;

/**
 * Posts each channel event to its handler, while the channel settings are enabled.
 */
public class WsDispatcher implements ChannelEventListener {
    private final Context context;
    private final WeakHandler handler;

    public WsDispatcher(Context context, WeakHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onEvent(ChannelEvent event) {
        handler.sendMessage(handler.obtainMessage(event.channelId, event));
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isEnabled() {
        return ChannelSettings.getInstance(context).isEnabled();
    }
}
