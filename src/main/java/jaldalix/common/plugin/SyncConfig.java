/*
 * Holds sync and polling intervals, size limits and send delays that Gson parses from the JSON
 * keys named in @SerializedName, plus runtime references the host sets afterwards. Gson builds the
 * object through the implicit no-argument constructor, so a key missing from the JSON leaves the
 * field at its initializer, and Gson skips the transient fields entirely. getAndroidWsPollInterval
 * is the one derived value: it treats a non-positive websocket interval as unset.
 */
package jaldalix.common.plugin;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SyncConfig {

    public static ChangeQuickRedirect changeQuickRedirect;

    // 渠道号
    @SerializedName("channel")
    private int channel;

    @SerializedName("version")
    private int version;

    /**
     * Defaults apply only when the key is absent; an explicit JSON value, even 0, replaces them.
     */
    @SerializedName("sync")
    private int sync = 60;

    /**
     * 5 * 60 = 300. This is also the fallback for the websocket poll interval.
     */
    @SerializedName("poll")
    private int poll = 5 * 60;

    @SerializedName("background_sync")
    private int backgroundSync = 5 * 60;

    @SerializedName("background_poll")
    private int backgroundPoll = 10 * 60;

    /**
     * 6 * 1024 = 6144. The submit and database limits below both default to 50 * 1024 = 51200.
     */
    @SerializedName("report_size_limit")
    private int reportSizeLimit = 6 * 1024;

    @SerializedName("submit_size_limit")
    private int submitSizeLimit = 50 * 1024;

    @SerializedName("db_store_size_limit")
    private int dbStoreSizeLimit = 50 * 1024;

    @SerializedName("event_send_delay")
    private long eventSendDelay = 5L;

    /**
     * -1 marks the value as unset; getAndroidWsPollInterval then falls back to poll.
     */
    @SerializedName("android_ws_poll_interval")
    private long androidWsPollInterval = -1L;

    /**
     * Has a getter but no setter, so only JSON can change it from 5.
     */
    @SerializedName("ws_check_delay")
    private int wsCheckDelaySeconds = 5;

    // Set by the host, not read from JSON: the host app, its network sender, the websocket
    // channel the clients listen on and the token their frames carry.
    public transient PluginHost host;

    public transient HttpSender transport;

    public transient int channelId;

    public transient String tokenSource;


    public boolean isChannelInvalid() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e8597ed839e74fd5b92e599bcd7a4810");
        if (result != null) {
            return (Boolean) result.result;
        }
        // Zero, which an absent channel key leaves in place, and any negative number both count as
        // invalid.
        return getChannel() <= 0;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public int getBackgroundSync() {
        return backgroundSync;
    }

    public void setBackgroundSync(int backgroundSync) {
        this.backgroundSync = backgroundSync;
    }

    public int getBackgroundPoll() {
        return backgroundPoll;
    }

    public void setBackgroundPoll(int backgroundPoll) {
        this.backgroundPoll = backgroundPoll;
    }

    public int getReportSizeLimit() {
        return reportSizeLimit;
    }

    public void setReportSizeLimit(int reportSizeLimit) {
        this.reportSizeLimit = reportSizeLimit;
    }

    public int getSubmitSizeLimit() {
        return submitSizeLimit;
    }

    public void setSubmitSizeLimit(int submitSizeLimit) {
        this.submitSizeLimit = submitSizeLimit;
    }

    public int getDbStoreSizeLimit() {
        return dbStoreSizeLimit;
    }

    public void setDbStoreSizeLimit(int dbStoreSizeLimit) {
        this.dbStoreSizeLimit = dbStoreSizeLimit;
    }

    public long getEventSendDelay() {
        return eventSendDelay;
    }

    public void setEventSendDelay(long eventSendDelay) {
        this.eventSendDelay = eventSendDelay;
    }

    // Falls back to the poll interval when no positive interval is configured
    public long getAndroidWsPollInterval() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c7ad580882dbbac4b0ec6c5ce3b04ece");
        if (result != null) {
            return (Long) result.result;
        }
        // With the default -1 this returns poll, which is 300 unless changed; with 120 it returns
        // 120. The int poll widens to long here.
        return this.androidWsPollInterval > 0 ? this.androidWsPollInterval : getPoll();
    }

    public int getWsCheckDelaySeconds() {
        return wsCheckDelaySeconds;
    }

    public void setAndroidWsPollInterval(long androidWsPollInterval) {
        this.androidWsPollInterval = androidWsPollInterval;
    }

    /**
     * This is false for the default -1 and an explicit 0, the values for which the getter falls
     * back to the poll interval.
     */
    public boolean hasAndroidWsPollInterval() {
        return this.androidWsPollInterval > 0L;
    }
}
