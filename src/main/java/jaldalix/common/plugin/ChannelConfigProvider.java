/*
 * The whole map from Integer to ChannelConfig is stored and returned at once.
 */
package jaldalix.common.plugin;

import java.util.Map;

/**
 * Where the channel's registered configs are kept between runs.
 */
public interface ChannelConfigProvider {
    void setConfigs(Map<Integer, ChannelConfig> configs);

    Map<Integer, ChannelConfig> getConfigs();
}
