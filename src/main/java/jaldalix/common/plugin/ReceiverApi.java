/*
 * Declares no methods; it is used only as a type.
 */
package jaldalix.common.plugin;

public interface ReceiverApi {
}
