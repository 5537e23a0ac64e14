/*
 * Wraps one int code so it can cross a Parcel; writeToParcel writes that single int and the Parcel
 * constructor reads it back.
 */
package jaldalix.common.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusCode implements Parcelable {
    public static final Parcelable.Creator<StatusCode> CREATOR = new Parcelable.Creator<StatusCode>() {
        @Override
        public StatusCode createFromParcel(Parcel parcel) {
            return new StatusCode(parcel);
        }

        @Override
        public StatusCode[] newArray(int i) {
            return new StatusCode[i];
        }
    };
    /**
     * Final, so an instance keeps the code it was built or unparcelled with.
     */
    private final int code;

    public StatusCode(int code) {
        this.code = code;
    }

    public StatusCode(Parcel parcel) {
        code = parcel.readInt();
    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
    }
}
