/*
 * Holds two ints, service and method, and moves them between three forms: the constructor, a
 * Parcel for Android IPC, and an org.json object. writeToParcel and CREATOR must handle the same
 * fields in the same order, service then method. If one changes alone, the fields read back
 * swapped or shifted.
 */
package jaldalix.common.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * One service and method that a component accepts.
 */
public class ApiParam implements Parcelable {
    public static final Parcelable.Creator<ApiParam> CREATOR = new Parcelable.Creator<ApiParam>() {
        @Override
        public ApiParam createFromParcel(Parcel parcel) {
            ApiParam apiParam = new ApiParam();
            apiParam.service = parcel.readInt();
            apiParam.method = parcel.readInt();
            return apiParam;
        }

        @Override
        public ApiParam[] newArray(int i) {
            return new ApiParam[i];
        }
    };
    private int service;
    private int method;

    public ApiParam() {
    }

    public ApiParam(int service, int method) {
        this.service = service;
        this.method = method;
    }

    public int getService() {
        return service;
    }

    public int getMethod() {
        return method;
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", service);
        jsonObject.put("method", method);
        return jsonObject;
    }

    /**
     * A null argument leaves both fields unchanged. A missing or non-numeric key sets that field
     * to 0, the default of optInt.
     */
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        service = json.optInt("service");
        method = json.optInt("method");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(service);
        dest.writeInt(method);
    }
}
