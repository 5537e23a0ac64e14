/*
 * Checks how the device info manager keeps the device id across instances and reports the
 * secondary id from the host. It also checks how host events fan out to callbacks and to the
 * compensator registered in the shared service registry.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TestHost host = new TestHost();
    private final List<String> calls = new ArrayList<>();

    private EventCallbacks.Callback<Void> record(String name) {
        return obj -> calls.add(name);
    }

    @Test
    public void savesTheDeviceIdAndReportsSecondaryIdZeroWhenEmpty() {
        // A fresh instance reads the id set on another one, so the id is stored outside the
        // object.
        new DeviceInfoManager(context, host).setDeviceId("device-1");
        // An empty secondary id from the host is reported as "0".
        host.secondaryId = "";
        DeviceInfoManager.DeviceInfo info = new DeviceInfoManager(context, host).getDeviceInfo();
        assertEquals(new DeviceInfoManager.DeviceInfo("device-1", "0"), info);

        host.secondaryId = "user-9";
        assertEquals("user-9", new DeviceInfoManager(context, host).getDeviceInfo().getSecondaryId());
    }

    @Test
    public void hostEventsReachCallbacksAndTheRuntime() {
        List<String> runtime = new ArrayList<>();
        // Ready events reach this compensator's onReadyToPoll.
        ServiceRegistry.register(CompensatorApi.class, new CompensatorApi() {
            @Override
            public void start() {
            }

            @Override
            public void onReadyToPoll() {
                runtime.add("compensator ready");
            }
        });
        DeviceInfoManager manager = new DeviceInfoManager(context, host);
        manager.registerListeners();
        EventCallbacks.Callback<Void> plain = record("plain");
        manager.addCallback(plain);
        manager.addPersistentCallback(record("persistent"));

        host.fireReady();
        // Callbacks run in the order they were added.
        assertEquals(List.of("plain", "persistent"), calls);
        assertEquals(List.of("compensator ready"), runtime);

        calls.clear();
        manager.removeCallback(plain);
        // The removed callback no longer fires, and refresh and reset together add exactly one
        // more compensator call.
        host.fireRefresh();
        host.fireReset();
        assertEquals(List.of("persistent", "persistent"), calls);
        assertEquals(2, runtime.size());

        calls.clear();
        // Setting the device id also fires the remaining callback.
        manager.setDeviceId("device-2");
        assertEquals(List.of("persistent"), calls);
    }
}
