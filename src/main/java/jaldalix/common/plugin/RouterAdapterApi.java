/*
 * A DataWriter under its own type, adding no methods.
 */
package jaldalix.common.plugin;

public interface RouterAdapterApi extends DataWriter {
}
