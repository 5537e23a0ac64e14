/*
 * Declares no methods; it only names the type that AliveHandler is registered under.
 */
package jaldalix.common.plugin;

public interface AliveApi {
}
