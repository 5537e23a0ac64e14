/*
 * Two overloads of convert, chosen by argument type: incoming frames become PushMessage, and
 * outgoing messages become frames.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.model.WsChannelMsg;

/**
 * Between websocket frames and the sync client's messages.
 */
public interface ConverterApi {
    PushMessage convert(WsChannelMsg msg);

    WsChannelMsg convert(OutgoingMessage message);
}
