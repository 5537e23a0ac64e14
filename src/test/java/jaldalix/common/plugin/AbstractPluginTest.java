/*
 * Checks that a plug-in subclass sees, through the inherited plugin field, the very host it was
 * built with.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertSame;

import android.os.Handler;

import org.junit.Test;

public class AbstractPluginTest {
    /**
     * A minimal subclass whose event handling does nothing, so only the constructor's effect is
     * observed.
     */
    static class SyncPlugin extends AbstractPlugin<TestHost> {
        SyncPlugin(TestHost host) {
            super(host);
        }

        @Override
        public void handleEvent(PluginEvent event, Handler handler) {
        }

        TestHost host() {
            return plugin;
        }
    }

    @Test
    public void keepsItsHostForSubclasses() {
        TestHost host = new TestHost();
        assertSame(host, new SyncPlugin(host).host());
    }
}
