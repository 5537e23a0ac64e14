/*
 * A BusinessFactory creates Business objects and BusinessRegistry stores them.
 * DefaultResultListener hands channel payloads to the nested Listener that BusinessRegistry
 * registers.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.model.WsChannelMsg;

/**
 * One registered business of the sync client.
 */
public interface Business {
    long getBusinessId();

    void sendData(byte[] data);

    /**
     * The sync client as the channel and the host's alarms reach it.
     */
    interface Listener {
        void onMessage(WsChannelMsg msg);

        void onAlarm(long realtime);
    }
}
