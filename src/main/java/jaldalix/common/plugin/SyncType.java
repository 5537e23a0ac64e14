/*
 * Two kinds that cursors and messages carry to tell device data from user data.
 */
package jaldalix.common.plugin;

/**
 * Whose data a sync id carries: the device's, or the signed-in user's.
 */
public enum SyncType {
    Device,
    User
}
