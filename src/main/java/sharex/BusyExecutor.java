/*
 * Runs PrioritizedFuture tasks on a pool whose queue is a PriorityBlockingQueue, so waiting work
 * leaves the queue in the futures' order rather than in the order it arrived. Around each run it
 * marks a TaskManager.WorkerThread with the task's thread mode and as busy, asks the state
 * listener whether the task id should be skipped, and reports the id as finished afterwards.
 * setStateListener must be called before the first task runs.
 */
package sharex;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * TaskManager's pool. Futures wait in priority order; before each run the state listener may stop
 * the task, and after it the task is finished through the listener.
 */
public class BusyExecutor extends ThreadPoolExecutor {
    private TaskStateListener stateListener;

    public BusyExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        // The queue is unbounded, so ThreadPoolExecutor never starts threads beyond corePoolSize
        // and maximumPoolSize has no effect.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue<Runnable>(), threadFactory);
    }

    public void setStateListener(TaskStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void executeAsyncTask(BackgroundTask<?, ?, ?> task) {
        executeFutureTask(task.getFutureTask());
    }

    public void executeFutureTask(PrioritizedFuture<?> futureTask) {
        execute(futureTask);
    }

    public boolean removeTask(PrioritizedFuture<?> futureTask) {
        return remove(futureTask);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        // Every runnable given to this pool must be a PrioritizedFuture, or this cast throws.
        PrioritizedFuture<?> futureTask = (PrioritizedFuture<?>) runnable;
        if (thread instanceof TaskManager.WorkerThread) {
            ((TaskManager.WorkerThread) thread).setTaskType(futureTask.getThreadMode());
            ((TaskManager.WorkerThread) thread).setIdle(false);
        }
        if (stateListener.shouldSkip(futureTask.getTaskId())) {
            // The task is cancelled without an interrupt; afterExecute still runs for it, so a
            // skipped id is reported as finished too.
            futureTask.cancel(false);
        }
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        // afterExecute runs on the worker that ran the task, so the current thread is that worker.
        Thread thread = Thread.currentThread();
        if (thread instanceof TaskManager.WorkerThread) {
            ((TaskManager.WorkerThread) thread).setIdle(true);
        }
        stateListener.finish(((PrioritizedFuture<?>) runnable).getTaskId());
    }
}
