/*
 * Most identifiers are ints, while device id, install id, app key and extra are strings. urls may
 * hold several entries, and JSON conversion goes both ways.
 */
package jaldalix.common.plugin;

import org.json.JSONObject;

import java.util.List;

/**
 * Report identifiers and upload urls, readable and convertible to and from JSON.
 */
public interface ReportInfo {
    int getFpid();

    String getExtra();

    List<String> getUrls();

    String getAppKey();

    int getChannelId();

    int getAppId();

    String getDeviceId();

    String getInstallId();

    int getAppVersion();

    int getPlatform();

    JSONObject toJson();

    void fromJson(JSONObject json);
}
