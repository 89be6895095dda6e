/*
 * Reads the last event kept by the engine builder's error listener and stores it on the target
 * under the event's URL, as the code, a space and the message.
 */
package sharex;

/**
 * Hands a failed load's message to its target as text.
 */
public class DeliveryTask implements Runnable {
    public final ImageLoaderRequest.BaseBuilder builder;
    public final BaseBuilder target;

    public DeliveryTask(ImageLoaderRequest.BaseBuilder builder, BaseBuilder target) {
        this.builder = builder;
        this.target = target;
    }

    @Override
    public void run() {
        ErrorListener listener = builder.engineBuilder.getErrorListener();
        // With no listener, or no event yet, nothing is stored; code 404 with message Not Found
        // would be stored as "404 Not Found".
        ErrorListener.Event event = listener == null ? null : listener.getLastEvent();
        if (event != null) {
            target.storeString(event.getUrl(), event.getCode() + " " + event.getMsg());
        }
    }
}
