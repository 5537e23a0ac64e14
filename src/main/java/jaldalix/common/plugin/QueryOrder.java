/*
 * Only one order exists: entries are read one by one.
 */
package jaldalix.common.plugin;

/**
 * The order sync logs are read in.
 */
public enum QueryOrder {
    OneByOne
}
