package sharex;

/**
 * The server's binder: each request is dispatched to the services of the server.
 */
public class MessengerServiceStub extends MessengerBinderStub implements IMessengerService {
    public MessengerServiceStub(MessengerServer server) {
        super(new MessageDispatcher(), server);
    }
}
