/*
 * Resolves a request against the server's service map, rebuilds the parameter classes from their
 * names, finds the matching method, decodes each argument to its parameter type with the host's
 * codec, invokes it and encodes the result into the response.
 */
package sharex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Calls the named method of a MessengerServer's service. A method the service lacks is an
 * InterfaceIntegrityException; a missing service or a failing call comes back as the response's
 * error.
 */
public class MessageDispatcher {
    public MessengerResponse dispatch(Object target, MessengerRequest request) {
        MessengerServer server = (MessengerServer) target;
        MessengerHost host = MessengerServer.getHost(server);
        Object service = MessengerServer.getServices(server).get(request.service);
        if (service == null) {
            return new MessengerResponse(null, "no service " + request.service);
        }
        Class[] types = MessengerUtils.loadClasses(request.parameterTypes);
        // With no parameter types the call is matched as a no-argument method, and no arguments
        // are decoded.
        if (types == null) {
            types = new Class[0];
        }
        Method method = MessengerUtils.findMethod(service.getClass(), request.method, types);
        if (method == null) {
            throw new InterfaceIntegrityException(request.service + " has no " + request.method + Arrays.toString(request.parameterTypes));
        }
        MessengerMethod messengerMethod = host.methodFactory.build(method);
        // The argument count follows the types, so request.args must hold at least as many entries
        // as there are types.
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = host.codec.decode(request.args[i], types[i]);
        }
        try {
            return new MessengerResponse(host.codec.encode(messengerMethod.invoke(service, args)), null);
        } catch (InvocationTargetException e) {
            return new MessengerResponse(null, String.valueOf(e.getTargetException()));
        } catch (IllegalAccessException e) {
            return new MessengerResponse(null, String.valueOf(e));
        }
    }
}
