/*
 * Turns a reflected Method into a MessengerMethod descriptor, filling owner class, name,
 * signature, return type, parameter types and the names taken from ParamName annotations.
 */
package sharex;

import com.qihoo.messenger.MessengerMethodFactory;

import java.lang.reflect.Method;

public class MessengerMethodBuilder implements MessengerMethodFactory {
    @Override
    public MessengerMethod build(Method method) {
        String signature = MessengerMethod.buildSignature(method);
        // Entries are null for parameters without a ParamName annotation.
        String[] parameterNames = MessengerUtils.parameterNames(method);
        MessengerMethod.Builder builder = MessengerMethod.builder();
        builder.setOwner(method.getDeclaringClass());
        builder.setName(method.getName());
        builder.setMethod(method);
        builder.setSignature(signature);
        builder.setReturnType(method.getReturnType());
        builder.setParameterNames(parameterNames);
        builder.setParameterTypes(method.getParameterTypes());
        return builder.build();
    }
}
