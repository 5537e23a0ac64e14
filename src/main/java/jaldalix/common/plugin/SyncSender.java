/*
 * Two requests, each with no arguments and no result.
 */
package jaldalix.common.plugin;

/**
 * Sends the v2 sync and poll requests.
 */
public interface SyncSender {
    void sendSync();

    void sendPoll();
}
