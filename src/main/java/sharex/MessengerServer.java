/*
 * Server that keeps named service implementations in a concurrent map and publishes one service
 * binder through the channel registry. The binder is registered on the first serve call.
 * registered becomes true only if the registry's set succeeds, so a failed registration is retried
 * on the next serve. release() empties the map but leaves the registration in place.
 */
package sharex;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.Server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessengerServer implements Server {
    public final MessengerHost host;
    public final IMessengerService serviceBinder;
    public final Map<Object, Object> services = new ConcurrentHashMap();
    public final ChannelRegistry channelRegistry;
    public volatile boolean registered;

    public MessengerServer(MessengerHost host, ChannelRegistry channelRegistry) {
        this.host = host;
        this.channelRegistry = channelRegistry;
        this.serviceBinder = new MessengerServiceStub(this);
    }

    public static Map getServices(MessengerServer server) {
        return server.services;
    }

    public static MessengerHost getHost(MessengerServer server) {
        return server.host;
    }

    @Override
    public void release() {
        this.services.clear();
    }

    @Override
    public Server serve(Object serviceImpl) {
        // Uses the implementation's class name as its key.
        this.serve(serviceImpl.getClass().getName(), serviceImpl);
        return this;
    }

    @Override
    public Server serve(String name, Object serviceImpl) {
        this.services.put(name, serviceImpl);
        if (this.registered) {
            return this;
        } else {
            // The lock is the Messenger class, which all servers share, so two servers never
            // register at the same time.
            synchronized(Messenger.class) {
                if (!this.registered) {
                    this.registered = this.channelRegistry.set(this.serviceBinder.asBinder());
                }

                return this;
            }
        }
    }
}
