package sharex;

/**
 * What a worker thread of TaskManager's pool may carry beside its task.
 */
public interface OptionHandler {
}
