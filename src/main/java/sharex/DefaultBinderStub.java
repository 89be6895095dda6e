package sharex;

/**
 * A channel binder with nothing behind it; it carries the interface descriptor.
 */
public class DefaultBinderStub extends IMessengerBinder.Stub {
    @Override
    public MessengerResponse dispatch(MessengerRequest request) {
        return new MessengerResponse(null, "no service behind this channel");
    }
}
