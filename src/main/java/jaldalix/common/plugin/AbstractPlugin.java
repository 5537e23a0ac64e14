/*
 * Base for plugins that hold a typed host and react to plugin events; each subclass supplies
 * handleEvent, which receives the event and a Handler to work with.
 */
package jaldalix.common.plugin;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public abstract class AbstractPlugin<T extends PluginHost> implements Plugin {
    public static ChangeQuickRedirect changeQuickRedirect;

    protected T plugin;

    public AbstractPlugin(T plugin) {
        // The host is passed through the context wrapper before it is stored, so subclasses see
        // the wrapped object.
        this.plugin = (T) ZeusTransformUtils.wrapperContextForParams(plugin, PluginHost.class,
                "jaldalix.plugin.common");
    }

    public abstract void handleEvent(PluginEvent event, Handler handler);
}
