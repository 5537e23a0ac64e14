/*
 * CompensatorService calls start with readyToPoll and later forwards onReadyToPoll, both on one
 * looper.
 */
package jaldalix.common.plugin;

/**
 * v1 compensation: polls for what the websocket may have missed.
 */
public interface Compensator {
    void start(SyncConfig config, boolean readyToPoll);

    void updateConfig(SyncConfig config);

    void destroy();

    void onReadyToPoll();
}
