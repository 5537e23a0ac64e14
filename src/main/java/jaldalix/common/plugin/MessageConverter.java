/*
 * Converts between websocket frames and the plug-in's message types in both directions. The
 * channel id and token are fixed at construction for every outgoing frame.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.nio.charset.StandardCharsets;

/**
 * A frame's method is the business id and its payload the text; an outgoing message goes on the
 * configured channel with its data and the token header.
 */
public class MessageConverter implements ConverterApi {
    private final int channelId;
    private final String tokenSource;

    public MessageConverter(int channelId, String tokenSource) {
        this.channelId = channelId;
        this.tokenSource = tokenSource;
    }

    @Override
    public PushMessage convert(WsChannelMsg msg) {
        // Payload bytes are decoded as UTF-8, whatever the platform default charset is.
        return new PushMessage(msg.getMethod(), new String(msg.getPayload(), StandardCharsets.UTF_8));
    }

    @Override
    public WsChannelMsg convert(OutgoingMessage message) {
        // A message without data converts to null, so callers must check before sending.
        if (message.data == null) {
            return null;
        }
        WsChannelMsg msg = new WsChannelMsg();
        msg.setChannelId(channelId);
        msg.setPayload(message.data);
        // A null tokenSource leaves the headers without any token entry.
        if (tokenSource != null) {
            msg.getHeaders().put("token", tokenSource);
        }
        return msg;
    }
}
