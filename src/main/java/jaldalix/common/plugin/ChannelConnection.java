/*
 * Carries a channel id and a ConnectionState to DefaultResultListener, built either from a Parcel
 * inside an Intent or from JSON. The Parcel form writes the id and then the state's enum name, and
 * CREATOR reads them back in that order with valueOf. Renaming a ConnectionState constant
 * therefore makes valueOf throw for parcels that were written with the old name.
 */
package jaldalix.common.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The state of one channel's connection, as the host's socket client reports it.
 */
public class ChannelConnection implements Parcelable {
    public static final Parcelable.Creator<ChannelConnection> CREATOR = new Parcelable.Creator<ChannelConnection>() {
        @Override
        public ChannelConnection createFromParcel(Parcel parcel) {
            return new ChannelConnection(parcel.readInt(), ConnectionState.valueOf(parcel.readString()));
        }

        @Override
        public ChannelConnection[] newArray(int i) {
            return new ChannelConnection[i];
        }
    };
    private final int channelId;
    private final ConnectionState state;

    public ChannelConnection(int channelId, ConnectionState state) {
        this.channelId = channelId;
        this.state = state;
    }

    /**
     * Reads "channel_id" and "state", a ConnectionState name; another name counts as disconnected.
     */
    public static ChannelConnection fromJson(JSONObject json) {
        ConnectionState state;
        try {
            // valueOf accepts only the exact, case-sensitive constant names, so a lowercase
            // "connected" also becomes DISCONNECTED.
            state = ConnectionState.valueOf(json.optString("state"));
        } catch (IllegalArgumentException e) {
            state = ConnectionState.DISCONNECTED;
        }
        // A missing channel_id reads as 0.
        return new ChannelConnection(json.optInt("channel_id"), state);
    }

    public int getChannelId() {
        return channelId;
    }

    public ConnectionState getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeString(state.name());
    }
}
