/*
 * All storage and sending runs on one lazily created handler, whose looper comes from
 * looperProvider, so inserts and sends run in order on a single thread. enqueue stores a message
 * and then sends a batch, while startUpload only sends. Each send pass reads up to BATCH stored
 * rows with sync id 0, gives them to the router in one request, and deletes that id range.
 */
package jaldalix.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores outgoing business data and sends what is stored through the router, on its looper.
 */
public class UploadManagerImpl implements UploadManager {
    // Business data carries no sync id.
    private static final long NO_SYNC_ID = 0;
    /**
     * The upper bound on rows per pass; any extra rows wait for the next enqueue or startUpload.
     */
    private static final int BATCH = 50;
    private final MessageRouter router;
    private final CompensateWorker worker;
    private final HandlerProvider<Handler> handler;
    private final Set<Long> topics = ConcurrentHashMap.newKeySet();

    public UploadManagerImpl(Context context, MessageRouter router, final HandlerProvider<Looper> looperProvider,
                             CompensateWorker worker, DeviceInfoProvider deviceInfo) {
        this.router = router;
        this.worker = worker;
        this.handler = new HandlerProvider<Handler>() {
            @Override
            protected Handler create(Object... args) {
                // looperProvider.get() runs only when the handler is first needed.
                return new Handler(looperProvider.get());
            }
        };
    }

    @Override
    public boolean upload(PushMessage message) {
        // Incoming messages skip the handler and go to the worker on the caller's thread.
        return worker.deliver(message);
    }

    @Override
    public void enqueue(final OutgoingMessage message) {
        handler.get().post(new Runnable() {
            @Override
            public void run() {
                // Inserting first ensures the send pass that follows sees this message among the
                // stored rows.
                ServiceRegistry.get(SyncLogRepository.class).insertSyncEvent(message);
                sendStored();
            }
        });
    }

    @Override
    public void startUpload() {
        handler.get().post(new Runnable() {
            @Override
            public void run() {
                sendStored();
            }
        });
    }

    @Override
    public void prepare() {
        // Calling get builds the handler now, so the looper is fetched here instead of on the
        // first post.
        handler.get();
    }

    @Override
    public void registerTopic(long businessId) {
        topics.add(businessId);
    }

    private void sendStored() {
        SyncLogRepository repository = ServiceRegistry.get(SyncLogRepository.class);
        List<OutgoingMessage> stored = repository.queryEvents(NO_SYNC_ID, BATCH);
        if (stored.isEmpty()) {
            return;
        }
        router.send(stored);
        // Rows are removed only after router.send returns, by the range from the first id to the
        // last; for example, a batch of rows 7 through 56 deletes range 7 to 56.
        repository.deleteEvents(stored.get(0).id, stored.get(stored.size() - 1).id);
    }
}
