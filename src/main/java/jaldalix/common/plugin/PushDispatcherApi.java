/*
 * dispatch feeds messages in; start, restart and destroy drive the lifecycle.
 */
package jaldalix.common.plugin;

/**
 * v2 compensation as the client, the heartbeat and the runtime drive it.
 */
public interface PushDispatcherApi {
    void dispatch(PushMessage message);

    void start();

    void restart();

    void destroy();
}
