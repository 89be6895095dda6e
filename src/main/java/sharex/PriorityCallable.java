package sharex;

public final class PriorityCallable extends BackgroundTask.WorkerCallable {
  public final BackgroundTask task;
  public PriorityCallable(BackgroundTask task) {
    super(0);
    this.task = task;
  }
  @Override
  public final Object call() {
    // Sets the thread's nice value to 5, slightly below the default priority, before running the
    // task's work.
    android.os.Process.setThreadPriority(5);
    BackgroundTask task = this.task;
    return task.doInBackground(task.params);
  }
}
