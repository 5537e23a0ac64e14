/*
 * LifeCycleUploader and CompensatorService read deviceId and secondaryId from getDeviceInfo. The
 * callbacks take Void, so they carry no data.
 */
package jaldalix.common.plugin;

/**
 * The device ids the plug-in reports, and callbacks on the host's device events.
 */
public interface DeviceInfoProvider {
    void registerListeners();

    void setDeviceId(String deviceId);

    DeviceInfoManager.DeviceInfo getDeviceInfo();

    void addCallback(EventCallbacks.Callback<Void> callback);

    void removeCallback(EventCallbacks.Callback<Void> callback);

    void addPersistentCallback(EventCallbacks.Callback<Void> callback);
}
