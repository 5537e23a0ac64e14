/*
 * Holds a set of ids and settings (app, channel, device, install, version, platform, fpid, key,
 * extra text and a url list) and moves them through a Parcel and through JSON. Instances come from
 * the Builder, from a Parcel through CREATOR, or empty from the public constructor followed by
 * fromJson. writeToParcel and the Parcel constructor must handle fields in the same order, and
 * toJson and fromJson must use the same keys, for a round trip to give back matching values.
 */
package jaldalix.common.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportParams implements Parcelable, ReportInfo {
    /**
     * Rebuilds instances from a Parcel filled by writeToParcel; newArray only allocates an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<ReportParams> CREATOR = new Parcelable.Creator<ReportParams>() {
        @Override
        public ReportParams createFromParcel(Parcel parcel) {
            return new ReportParams(parcel);
        }

        @Override
        public ReportParams[] newArray(int i) {
            return new ReportParams[i];
        }
    };
    private int appId;
    private String mDeviceId;
    private String installId;
    /**
     * Starts as an empty list so the private constructor and fromJson can add to it directly; the
     * Parcel constructor replaces it with the list read from the Parcel.
     */
    private List<String> urls = new ArrayList<>();
    private int appVersion;
    private int platform;
    private int fpid;
    private String appKey;
    private int channelId;
    private String extra;
    public ReportParams() {
    }

    /**
     * Copies the given urls into this object's own list, so later changes to the list handed to
     * the Builder do not reach the built object; a null list leaves urls empty.
     */
    private ReportParams(int channelId, int appId, String deviceId, String installId, List<String> urls, int appVersion, int platform, int fpid, String appKey, String extra) {
        this.appId = appId;
        this.channelId = channelId;
        mDeviceId = deviceId;
        this.installId = installId;
        if (urls != null) {
            this.urls.addAll(urls);
        }
        this.appVersion = appVersion;
        this.platform = platform;
        this.fpid = fpid;
        this.appKey = appKey;
        this.extra = extra;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (urls, channelId, extra, appId,
     * device id, install id, appVersion, platform, fpid, appKey); reordering either side shifts
     * every later value into the wrong field.
     */
    public ReportParams(Parcel parcel) {
        urls = parcel.createStringArrayList();
        channelId = parcel.readInt();
        extra = parcel.readString();
        appId = parcel.readInt();
        mDeviceId = parcel.readString();
        installId = parcel.readString();
        appVersion = parcel.readInt();
        platform = parcel.readInt();
        fpid = parcel.readInt();
        appKey = parcel.readString();
    }

    @Override
    public int getFpid() {
        return fpid;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this object and what
     * equals sees.
     */
    @Override
    public List<String> getUrls() {
        return urls;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getInstallId() {
        return installId;
    }

    @Override
    public int getAppVersion() {
        return appVersion;
    }

    @Override
    public int getPlatform() {
        return platform;
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        // Writes each field under a snake_case key and the urls as a JSON array; with org.json,
        // putting a null value removes the key, so a null device id, install id, app key or extra
        // is absent from the output.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", channelId);
        jsonObject.put("app_id", appId);
        jsonObject.put("device_id", mDeviceId);
        jsonObject.put("install_id", installId);
        JSONArray urls = new JSONArray();
        if (this.urls != null) {
            for (String url : this.urls) {
                urls.put(url);
            }
        }
        jsonObject.put("urls", urls);
        jsonObject.put("app_version", appVersion);
        jsonObject.put("platform", platform);
        jsonObject.put("fpid", fpid);
        // The key app_kay is the same one fromJson reads, so both sides must change together or
        // the app key is lost on a round trip.
        jsonObject.put("app_kay", appKey);
        jsonObject.put("extra", extra);
        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        channelId = json.optInt("channel_id");
        appId = json.optInt("app_id");
        mDeviceId = json.optString("device_id");
        installId = json.optString("install_id");
        appVersion = json.optInt("app_version");
        platform = json.optInt("platform");
        fpid = json.optInt("fpid");
        appKey = json.optString("app_kay");
        extra = json.optString("extra");
        JSONArray urls = json.optJSONArray("urls");
        // Clears first so urls from construction or an earlier call are replaced rather than
        // appended to; a missing urls key leaves the list empty.
        this.urls.clear();
        if (urls != null) {
            for (int i = 0, N = urls.length(); i < N; i++) {
                this.urls.add(urls.optString(i));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReportParams that = (ReportParams) o;

        if (channelId != that.channelId) return false;
        if (appId != that.appId) return false;
        if (appVersion != that.appVersion) return false;
        if (platform != that.platform) return false;
        if (mDeviceId != null ? !mDeviceId.equals(that.mDeviceId) : that.mDeviceId != null)
            return false;
        if (installId != null ? !installId.equals(that.installId) : that.installId != null)
            return false;
        if (fpid != that.fpid) return false;
        if (appKey != null ? !appKey.equals(that.appKey) : that.appKey != null)
            return false;
        // Checks size and then membership both ways, so the same urls in another order still
        // compare equal and the result does not depend on which side is asked.
        if (urls.size() != that.urls.size()) return false;
        // Matching is by membership, not by counts: [a, a, b] and [a, b, b] have the same size and
        // every member is found on the other side, so they compare equal.
        for (String s : urls) {
            if (!that.urls.contains(s)) {
                return false;
            }
        }
        if (!urls.containsAll(that.urls)) return false;

        return StringUtils.equal(extra, that.extra);
    }

    /**
     * Mixes appId, channelId, device id, install id, extra, appVersion and platform; fpid, appKey
     * and urls are left out, so objects that differ only in those share a hash, and url order
     * never changes it.
     */
    @Override
    public int hashCode() {
        int result = appId;
        result = 31 * result + channelId;
        result = 31 * result + (mDeviceId != null ? mDeviceId.hashCode() : 0);
        result = 31 * result + (installId != null ? installId.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + appVersion;
        result = 31 * result + platform;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; a new field has to be added to both at the same
        // position.
        dest.writeStringList(urls);
        dest.writeInt(channelId);
        dest.writeString(extra);
        dest.writeInt(appId);
        dest.writeString(mDeviceId);
        dest.writeString(installId);
        dest.writeInt(appVersion);
        dest.writeInt(platform);
        dest.writeInt(fpid);
        dest.writeString(appKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Collects values through chained setters and passes them to the private constructor in build;
     * unset ints stay 0 and unset strings and urls stay null.
     */
    public static class Builder {
        private int appId;
        private String mDeviceId;
        private String installId;
        private int appVersion;
        private int platform;
        private int fpid;
        private String mAppKey;
        private int channelId;
        private String extra;
        /**
         * Held by reference until build copies it, so changing the list after setUrls but before
         * build changes what gets built.
         */
        private List<String> urls;

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setFpid(int fpid) {
            this.fpid = fpid;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        public ReportParams build() {
            return new ReportParams(channelId, appId, mDeviceId, installId, urls, appVersion, platform, fpid, mAppKey, extra);
        }

        /**
         * Ignores every value set on this Builder and returns a new object filled only from json;
         * a null json gives default values and an empty url list.
         */
        public ReportParams fromJson(JSONObject json) {
            ReportParams reportParams = new ReportParams();
            reportParams.fromJson(json);
            return reportParams;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setUrls(List<String> urls) {
            this.urls = urls;
            return this;
        }
    }
}
