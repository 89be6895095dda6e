/*
 * Creates a ThreadPoolExecutor sized from the processor count, with queued tasks held in a
 * PriorityBlockingQueue ordered by RunnableComparator. With 4 processors, the core size is 5 and
 * the maximum is 9, and threads above the core count end after 1 second idle.
 */
package sharex;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {
    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    public static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2 + 1;
    public ThreadPoolExecutor executor;

    /**
     * It ranks every pair as equal, so the order of queued tasks is whatever the heap yields,
     * which PriorityBlockingQueue does not promise to be submission order.
     */
    public static final RunnableComparator PRIORITY_COMPARATOR = new RunnableComparator();

    public ThreadPool() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(5, PRIORITY_COMPARATOR));
        }
    }
}
