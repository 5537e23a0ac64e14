/*
 * One init step, with no arguments and no result.
 */
package jaldalix.common.plugin;

public interface Initializer {
    void init();
}
