/*
 * A thin DataWriter that forwards cursor lists unchanged to the writer it was built with.
 */
package jaldalix.common.plugin;

import java.util.List;

/**
 * Hands cursors on to the router.
 */
public class RouterAdapter implements RouterAdapterApi {
    private final DataWriter router;

    public RouterAdapter(DataWriter router) {
        this.router = router;
    }

    @Override
    public void write(List<SyncCursor> cursors) {
        router.write(cursors);
    }
}
