/*
 * Once the background work finishes, turns the outcome into a message for the owning task's
 * handler: code 1 with the result on success, and code 3 with null data on cancellation. Failures
 * of the work are rethrown as RuntimeException and are not posted.
 */
package sharex;

import android.os.Message;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class MainThreadFuture extends BackgroundTask.TaskFuture 
{
    public MainThreadFuture(BackgroundTask owner, PriorityCallable worker) 
    {
        // A qualified superclass call is needed because TaskFuture is an inner class of
        // BackgroundTask.
        owner.super(worker);
        this.owner = owner;
    }

    @Override
    public final void done() 
    {
        Object result = null;
        Message message;
        try {
            result = get();
        } catch (InterruptedException e) {
            throw new RuntimeException("An error occur while execute doInBackground().");
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occur while execute doInBackground().");
        } catch (CancellationException e) {
            message = owner.handler.obtainMessage(3,
                    new BackgroundTask.TaskResult(owner, (Object[]) null));
            message.sendToTarget();
            return;
        } catch (Throwable t) {
            throw new RuntimeException("An error occur while execute doInBackground().");
        }

        message = owner.handler.obtainMessage(1, new BackgroundTask.TaskResult(owner, result));
        message.sendToTarget();
    }

    @Override
    public final int compareTo(PrioritizedFuture o)
    {
        return 0;
    }

    public final BackgroundTask owner;
}
