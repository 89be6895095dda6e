package sharex;

/**
 * Runs when a load's task is done: the engine builder lets go of the target's result callback.
 */
public class CompletionListener implements Runnable {
    public final ImageLoaderRequest.BaseBuilder builder;
    public final BaseBuilder target;

    public CompletionListener(ImageLoaderRequest.BaseBuilder builder, BaseBuilder target) {
        this.builder = builder;
        this.target = target;
    }

    @Override
    public void run() {
        builder.engineBuilder.setBody(null);
    }
}
