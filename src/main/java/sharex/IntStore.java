package sharex;

/**
 * By task id: whether a task must not run, and its finish.
 */
public interface IntStore {
    boolean shouldSkip(int id);

    void finish(int id);
}
