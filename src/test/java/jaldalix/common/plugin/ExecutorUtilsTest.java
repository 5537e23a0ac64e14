/*
 * Checks that tasks handed to the executor helper run one at a time, in submission order, on a
 * single thread other than the caller's.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ExecutorUtilsTest {
    @Test
    public void runsTasksInOrderOnOneBackgroundThread() throws Exception {
        List<Integer> order = new CopyOnWriteArrayList<>();
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            int index = i;
            ExecutorUtils.execute(() -> {
                order.add(index);
                threads.add(Thread.currentThread());
                done.countDown();
            });
        }
        // Waits at most five seconds for all 20 tasks before checking their order.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) order.get(i));
        }
        // One thread for all twenty tasks, and not the test thread, shows a single background
        // worker.
        assertEquals(1, threads.size());
        assertNotSame(Thread.currentThread(), threads.iterator().next());
    }
}
