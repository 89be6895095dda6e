/*
 * Process-wide TaskDelegate singleton that forwards main-thread posts, disk-IO work and
 * main-thread checks to whatever delegate its delegate field holds, a DefaultTaskDelegate at
 * first. The two static executors go through getInstance, so replacing delegate reroutes them too.
 */
package sharex;

import java.util.concurrent.Executor;

public class TaskExecutor extends TaskDelegate {
    public static volatile TaskExecutor instance;
    public static final Executor DISK_IO_EXECUTOR = new DiskIoExecutor();
    public static final Executor MAIN_THREAD_EXECUTOR = new MainThreadExecutor();
    public TaskDelegate defaultDelegate = new DefaultTaskDelegate();
    /**
     * Assigning another TaskDelegate here reroutes every later call, while defaultDelegate still
     * holds the original one.
     */
    public TaskDelegate delegate = this.defaultDelegate;

    public static TaskExecutor getInstance() {
        // The fast path skips the lock once the instance exists; the volatile field makes other
        // threads see a fully built object.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread(runnable);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return this.delegate.isMainThread();
    }
}
