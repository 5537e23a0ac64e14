package com.bytedance.common.wschannel.model;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the websocket library's frame model: ids, service and method, headers, payload,
 * the channel it came on and the component that replies go to.
 */
public class WsChannelMsg implements Parcelable {
    public static final WsChannelMsg EMPTY = new WsChannelMsg();

    public static final Creator<WsChannelMsg> CREATOR = new Creator<WsChannelMsg>() {
        @Override
        public WsChannelMsg createFromParcel(Parcel parcel) {
            WsChannelMsg msg = new WsChannelMsg();
            msg.channelId = parcel.readInt();
            msg.seqId = parcel.readLong();
            msg.logId = parcel.readLong();
            msg.service = parcel.readInt();
            msg.method = parcel.readInt();
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                msg.headers.put(parcel.readString(), parcel.readString());
            }
            msg.payload = parcel.createByteArray();
            msg.replayToComponentName = parcel.readParcelable(ComponentName.class.getClassLoader());
            return msg;
        }

        @Override
        public WsChannelMsg[] newArray(int size) {
            return new WsChannelMsg[size];
        }
    };

    private int channelId;
    private long seqId;
    private long logId;
    private int service;
    private int method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] payload = new byte[0];
    private ComponentName replayToComponentName;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload == null ? new byte[0] : payload;
    }

    public ComponentName getReplayToComponentName() {
        return replayToComponentName;
    }

    public void setReplayToComponentName(ComponentName replayToComponentName) {
        this.replayToComponentName = replayToComponentName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeLong(seqId);
        dest.writeLong(logId);
        dest.writeInt(service);
        dest.writeInt(method);
        dest.writeInt(headers.size());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            dest.writeString(header.getKey());
            dest.writeString(header.getValue());
        }
        dest.writeByteArray(payload);
        dest.writeParcelable(replayToComponentName, flags);
    }

    @Override
    public String toString() {
        return "WsChannelMsg{channelId=" + channelId + ", seqId=" + seqId + ", logId=" + logId
                + ", service=" + service + ", method=" + method + ", headers=" + headers
                + ", payload.length=" + payload.length + "}";
    }
}
