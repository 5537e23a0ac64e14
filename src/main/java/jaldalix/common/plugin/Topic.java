/*
 * Equality and hashing use only the name, so Topics with equal names are the same set member.
 */
package jaldalix.common.plugin;

/**
 * A named topic a client can subscribe to.
 */
public class Topic {
    public final String name;

    public Topic(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Requires a non-null name; equals and hashCode both dereference it.
        return o instanceof Topic && name.equals(((Topic) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
