package sharex;

/**
 * One kind of value a load target takes, with the thread priority it is delivered on.
 */
public class BuilderAdapter<L, T> {
    public Task.Priority priority = Task.Priority.MAIN;

    public Task.Priority getPriority() {
        return priority;
    }
}
