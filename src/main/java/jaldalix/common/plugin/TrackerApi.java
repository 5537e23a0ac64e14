/*
 * Records one pushed message together with a source label.
 */
package jaldalix.common.plugin;

public interface TrackerApi {
    void track(PushMessage message, String source);
}
