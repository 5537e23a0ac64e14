/*
 * Sends outgoing messages over the websocket channel, and only a request flagged httpOnly goes
 * straight to the HTTP sender. The messages are converted to WsChannelMsg first. If the channel is
 * down, the calling thread blocks on mLock for up to 5 seconds, and onConnectionChanged(true)
 * wakes it early, since the constructor registers this object as a listener. After the wait the
 * messages go over the socket if it has connected. Otherwise they go to HTTP when the request
 * allows fallback and the network is up, or they are dropped and logged.
 */
package jaldalix.common.plugin;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WsMessageSender implements ConnectionStateManager.ConnectionStateListener,
        HttpSender {
    private final WsChannel wsChannel;
    private final HttpSender httpSender;
    private final Context context;
    private final Object mLock = new Object();

    public WsMessageSender(Context appContext, WsComponents components,
                           ConnectionStateManager connectionStateManager,
                           HttpSender httpSender) {
        this.context = appContext;
        this.wsChannel = components.wsChannel;
        this.httpSender = httpSender;
        connectionStateManager.addListener(this);
    }

    @Override
    public boolean isFallbackSupported() {
        return false;
    }

    @Override
    public void sendMessage(OutgoingMessage msg, boolean canFallback) {
        SendRequest sendRequest = new SendRequest();
        sendRequest.canFallback = canFallback;
        // A single message is wrapped as a one-element list so that it goes through the same path
        // as a batch.
        sendRequest.messages = Collections.singletonList(msg);
        sendPayload(sendRequest);
    }

    @Override
    public void sendPayload(SendRequest sendRequest) {
        Log.d("try send msg to ws : " + PayloadUtils.describe(sendRequest.messages) +
                ", can fallback: " + sendRequest.canFallback);
        if (sendRequest.httpOnly) {
            httpSender.sendPayload(sendRequest);
        } else {
            if (null == sendRequest || null == sendRequest.messages ||
                    sendRequest.messages.isEmpty()) {
                Log.e("msg is null ,not send");
                return;
            }
            // Messages the converter returns null for are dropped, so this list can be shorter
            // than sendRequest.messages.
            List<WsChannelMsg> messages = new ArrayList<>();
            ConverterApi converter = ServiceRegistry.get(ConverterApi.class);
            for (OutgoingMessage message : sendRequest.messages) {
                WsChannelMsg msg = converter.convert(message);
                if (null != msg) {
                    messages.add(msg);
                }
            }

            if (wsChannel.isConnected()) {
                for (WsChannelMsg msg : messages) {
                    wsChannel.send(msg);
                }

                Log.d("send msg to ws " + PayloadUtils.describe(sendRequest.messages));
            } else {
                // Give the connection up to 5 seconds; onConnectionChanged wakes us early.
                try {
                    // The wait holds the calling thread for as long as 5000 ms, so sendPayload
                    // blocks whenever the socket is down.
                    synchronized (mLock) {
                        Log.d("ws not connect, sleep...");
                        // Checked again under the lock, so a connect just before it is not missed.
                        if (!wsChannel.isConnected()) {
                            mLock.wait(5000L);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag for callers. Execution then carries on to the
                    // re-check, so an interrupted wait falls back just as a timeout does.
                    Thread.currentThread().interrupt();
                }

                // Checked again because wait() returns on a notify, on the timeout or spuriously,
                // and only the channel state shows which one happened.
                if (wsChannel.isConnected()) {
                    for (WsChannelMsg msg : messages) {
                        wsChannel.send(msg);
                    }

                    Log.d("send msg to ws " + PayloadUtils.describe(sendRequest.messages));
                } else {
                    if (sendRequest.canFallback) {
                        // Falls back with the original OutgoingMessages, not the converted ones.
                        fallbackToHttp(sendRequest.messages);
                    } else {
                        Log.e("send payload failed with ws " +
                                PayloadUtils.describe(sendRequest.messages) + ", throw it");
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Only a connect wakes the waiting senders, and a disconnect does nothing here.
        if (connected) {
            synchronized (mLock) {
                Log.d("notify ws connected");
                mLock.notifyAll();
            }
        }
    }

    /**
     * The new request sets canFallback to false, and if the network is unavailable the messages
     * are logged and discarded.
     */
    private void fallbackToHttp(List<OutgoingMessage> messages) {
        Log.d("ws not connect, fallback to http...");
        if (NetworkUtils.isNetworkAvailableFast(context)) {
            SendRequest sendRequest = new SendRequest();
            sendRequest.messages = messages;
            sendRequest.canFallback = false;
            httpSender.sendPayload(sendRequest);
        } else {
            Log.e("net not available,throw msg " + PayloadUtils.describe(messages));
        }
    }
}
