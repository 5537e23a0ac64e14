/*
 * Converts websocket channel messages to and from a big-endian binary frame through Java's data
 * streams, using one shared stateless instance. Decoding reads the fields in exactly the order
 * encoding writes them, so a field added on one side must go in at the same position on the other.
 * A message with no headers and an empty payload encodes to 33 bytes: 1+8+8+4+4+4+4.
 */
package jaldalix.common.plugin;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.Map;

/**
 * The websocket frame: a version byte (1), seqId, logId, service, method, the headers as a count
 * and key/value pairs, and the payload as a length and its bytes.
 */
public final class WsMessageCodec {
    private static final int VERSION = 1;
    private static final WsMessageCodec INSTANCE = new WsMessageCodec();

    private WsMessageCodec() {
    }

    public static WsMessageCodec getInstance() {
        return INSTANCE;
    }

    public WsChannelMsg decode(byte[] frame) throws IOException {
        // An empty frame decodes to the shared empty message instead of failing on the missing
        // version byte.
        if (frame.length == 0) {
            return WsChannelMsg.EMPTY;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        int version = in.readUnsignedByte();
        if (version != VERSION) {
            throw new ProtocolException("unsupported frame version " + version);
        }
        WsChannelMsg msg = new WsChannelMsg();
        msg.setSeqId(in.readLong());
        msg.setLogId(in.readLong());
        msg.setService(in.readInt());
        msg.setMethod(in.readInt());
        // The header count is read once, before the first pair. Each key and value is modified
        // UTF-8 with a two-byte length, so a string over 65535 encoded bytes cannot be written.
        for (int i = 0, count = in.readInt(); i < count; i++) {
            msg.getHeaders().put(in.readUTF(), in.readUTF());
        }
        // A truncated payload makes readFully throw EOFException, and any bytes after the payload
        // are ignored.
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        msg.setPayload(payload);
        return msg;
    }

    public byte[] encode(WsChannelMsg msg) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(VERSION);
        out.writeLong(msg.getSeqId());
        out.writeLong(msg.getLogId());
        out.writeInt(msg.getService());
        out.writeInt(msg.getMethod());
        out.writeInt(msg.getHeaders().size());
        for (Map.Entry<String, String> header : msg.getHeaders().entrySet()) {
            out.writeUTF(header.getKey());
            out.writeUTF(header.getValue());
        }
        out.writeInt(msg.getPayload().length);
        out.write(msg.getPayload());
        return bytes.toByteArray();
    }
}
