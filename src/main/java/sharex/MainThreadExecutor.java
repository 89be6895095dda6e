/*
 * Executor that posts every runnable to the main thread through the TaskExecutor singleton and its
 * current delegate.
 */
package sharex;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {

    @Override
    public void execute(Runnable runnable) {
        TaskExecutor.getInstance().postToMainThread(runnable);
    }
}
