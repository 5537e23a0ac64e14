/*
 * Declares no methods; it serves only as a type to register under.
 */
package jaldalix.common.plugin;

public interface HeartbeatApi {
}
