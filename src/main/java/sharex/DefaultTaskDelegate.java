/*
 * Gives the TaskDelegate operations: posting to a Handler on the main looper, running disk work on
 * a ThreadPool's executor, and telling whether the caller is on the main thread.
 */
package sharex;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread work goes to the main looper, disk work to a ThreadPool.
 */
public class DefaultTaskDelegate extends TaskDelegate {
    private final ThreadPool diskIo = new ThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void postToMainThread(Runnable runnable) {
        // post always queues, even from the main thread, so the runnable runs later and never
        // inline.
        mainHandler.post(runnable);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIo.executor.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
