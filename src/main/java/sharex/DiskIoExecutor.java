/*
 * Executor that hands every runnable to the disk-IO path of the TaskExecutor singleton, so it
 * follows that singleton's current delegate.
 */
package sharex;

import java.util.concurrent.Executor;

public final class DiskIoExecutor implements Executor {

    @Override
    public void execute(Runnable runnable) {
        TaskExecutor.getInstance().executeOnDiskIO(runnable);
    }
}
