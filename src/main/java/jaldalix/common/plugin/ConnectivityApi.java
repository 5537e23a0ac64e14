/*
 * Declares no methods; it only names the type that ConnectivityStore is registered under.
 */
package jaldalix.common.plugin;

public interface ConnectivityApi {
}
