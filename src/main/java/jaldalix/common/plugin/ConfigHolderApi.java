/*
 * Declares no methods; it only names the type that ConfigHolder is registered under.
 */
package jaldalix.common.plugin;

public interface ConfigHolderApi {
}
