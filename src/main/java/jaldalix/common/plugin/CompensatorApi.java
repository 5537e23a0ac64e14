/*
 * CompensatorService implements it by forwarding both calls to a WsFirstCompensator.
 */
package jaldalix.common.plugin;

/**
 * v1 compensation as the client and the runtime drive it.
 */
public interface CompensatorApi {
    void start();

    void onReadyToPoll();
}
