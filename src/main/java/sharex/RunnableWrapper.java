package sharex;

/**
 * The body of a resource load: its stream result goes to the target's runnable.
 */
public class RunnableWrapper extends StreamRequest {
    public RunnableWrapper(TargetRunnable target) {
        super(result -> {
            target.result = result;
            target.run();
            return kotlin.Unit.INSTANCE;
        });
    }
}
