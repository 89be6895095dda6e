package sharex;

/**
 * Where TaskExecutor sends main-thread and disk work.
 */
public abstract class TaskDelegate {
    public abstract void postToMainThread(Runnable runnable);

    public abstract void executeOnDiskIO(Runnable runnable);

    public abstract boolean isMainThread();
}
