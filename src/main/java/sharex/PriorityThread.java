/*
 * Worker thread that drops itself to Android's background scheduling priority before running its
 * work through the inherited run.
 */
package sharex;

public final class PriorityThread extends TaskManager.WorkerThread {

    @Override
    public void run() {
        // Runs at background priority. The priority field is not applied here.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }

    public final TaskManager.BusyThreadFactory pool;

    public final java.lang.Runnable task;

    public final int priority;

    public PriorityThread(TaskManager.BusyThreadFactory pool, Runnable task, int priority, ThreadGroup group, Runnable runnable, String threadName, long stackSize) {
        super(group, runnable, threadName, stackSize);

        this.pool = pool;
        this.task = task;
        this.priority = priority;
    }
}
