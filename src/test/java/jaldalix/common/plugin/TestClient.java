/*
 * Fake channel client: sendMessage records every frame, even while disconnected, and returns the
 * connected flag as the result of the send. Tests flip connected from other threads, hence
 * volatile, and read frames while the plug-in writes them.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's socket client of one channel, as the tests play it: records each frame. */
class TestClient implements IWsChannelClient {
    final int channelId;
    volatile boolean connected = true;
    final List<byte[]> frames = new CopyOnWriteArrayList<>();

    TestClient(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean sendMessage(byte[] data) {
        frames.add(data);
        return connected;
    }
}
