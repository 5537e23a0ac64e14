/*
 * Same start, updateConfig and destroy calls as the v1 Compensator, plus dispatch for pushes,
 * restart and getMode.
 */
package jaldalix.common.plugin;

/**
 * v2 compensation: sync requests until restarted, then polls; pushes with data delay the next one.
 */
public interface CompensatorV2 {
    void start(SyncConfig config, boolean readyToPoll);

    void updateConfig(SyncConfig config);

    void destroy();

    void dispatch(PushMessage message);

    void restart();

    int getMode();
}
