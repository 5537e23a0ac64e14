package com.bytedance.common.wschannel.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the websocket library's service: the component that replies are addressed to, and
 * the holder of one received frame (ab).
 */
public class WsChannelService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class ab {
        public int channelId;
        public byte[] data;
    }
}
