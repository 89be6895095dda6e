/*
 * Passes a finished stream load to its StreamSource when run. result is set apart from
 * construction and read once into a local, so a run before any result is set stores nothing.
 */
package sharex;

/**
 * Hands a loaded stream to a StreamSource target.
 */
public class TargetRunnable implements Runnable {
    public final ImageLoaderRequest.ResourceBuilder builder;
    public final StreamSource target;
    public volatile StreamRequest.Result result;

    public TargetRunnable(ImageLoaderRequest.ResourceBuilder builder, StreamSource target) {
        this.builder = builder;
        this.target = target;
    }

    @Override
    public void run() {
        StreamRequest.Result loaded = result;
        if (loaded != null) {
            target.store(loaded.getUrl(), loaded.getStream());
        }
    }
}
