/*
 * Runs background work on one shared executor. execute wraps the runnable through
 * ZeusTransformUtils and submits it to the executor held by executorHolder, whose create method
 * builds it through createExecutor.
 */
package jaldalix.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    // single worker thread, created on first use
    private static final HandlerProvider<ExecutorService> executorHolder = new HandlerProvider() {
        public static ChangeQuickRedirect changeQuickRedirect;

        public ExecutorService createExecutor(Object... args) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "7e590384af173b9c362f591036222027");
            // Without a patch result this is a new single-thread executor, so submitted tasks run
            // one at a time in submission order.
            return result != null ? (ExecutorService) result.result : Executors.newSingleThreadExecutor();
        }

        @Override // jaldalix.common.plugin.HandlerProvider
        public Object create(Object[] args) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{args}, this, changeQuickRedirect, false, "7e590384af173b9c362f591036222027");
            if (result != null) {
                return result.result;
            }
            return createExecutor(args);
        }
    };

    public static void execute(Runnable runnable) {
        if (PatchProxy.proxy(new Object[]{runnable}, null, changeQuickRedirect, true, "b0a6c6844263842ceab59016a588035e") != null) {
            return;
        }
        runnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "jaldalix.plugin.common");
        ((ExecutorService) ZeusTransformUtils.preCheckCast(executorHolder.get(), ExecutorService.class, "jaldalix.plugin.common")).submit(runnable);
    }
}
