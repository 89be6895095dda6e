/*
 * Base for work that runs doInBackground and reports through onPostExecute. Each instance builds a
 * PriorityCallable around itself and a MainThreadFuture around that callable. When the future
 * finishes, it posts a TaskResult through handler, which is bound to the main looper. cancel and
 * getFutureTask both act on that one future.
 */
package sharex;

import android.os.Looper;

import java.util.concurrent.Callable;

public abstract class BackgroundTask<Params, Progress, Result> 
{

    public final Params[] params;

    public BackgroundTask(Params[] params) {
        this.params = params;
    }

    public abstract Result doInBackground(Params... params);

    public abstract void onPostExecute(Result result);

    public PrioritizedFuture<Result> getFutureTask() {
        return future;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * This is an inner class rather than a static one, so each future belongs to an enclosing
     * task, and subclasses declared outside must call owner.super(worker).
     */
    public abstract class TaskFuture extends PrioritizedFuture<Result> {

        public TaskFuture(PriorityCallable worker) {
            super(worker);
        }
    }

    public abstract static class WorkerCallable<Params, Result> implements Callable<Result> {

        public WorkerCallable() {
        }

        public WorkerCallable(int ignored) {
            this();
        }
    }

    public static final class TaskResult<Data> {

        public final BackgroundTask task;

        public final Data[] data;

        public TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public volatile int status = 1;

    public MessageHandler handler = new MessageHandler(Looper.getMainLooper());

    /**
     * Field initializers run in this order before the constructor body, so worker and future are
     * built while params is still null.
     */
    public final PriorityCallable worker = new PriorityCallable(BackgroundTask.this);

    public final MainThreadFuture future = new MainThreadFuture(this, worker);
}
