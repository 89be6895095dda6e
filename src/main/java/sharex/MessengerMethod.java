/*
 * Describes a reflected method for calling by name: owner class, Method, signature string,
 * parameter types and names, return type and default values. Instances come from the nested
 * Builder, which checks the three required fields first, or straight from the constructor, which
 * fills in a signature and an empty parameter-type array when those are null. invoke passes the
 * arguments straight to Method.invoke, and the static helpers build a signature from a Method and
 * split parameter names out of a signature string.
 */
package sharex;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public class MessengerMethod {
    public final Class owner;
    public final Method method;
    public final String signature;
    public final String[] parameterNames;
    public final Map<String, Object> defaultValues;
    public final Class[] parameterTypes;
    public final Class returnType;
    public final String name;

    public MessengerMethod(Class owner, String name, Method method, Class returnClazz, String sign, Class[] parameterTypes, String[] parameterNames, Map<String, Object> defaultValues) {
        // Without an explicit signature one is built from the Method, so method must be non-null
        // on this path or the constructor throws.
        if (sign == null) {
            sign = buildSignature(method);
        }
        Class[] clazzes;
        // A null type array becomes an empty one, so getParameterTypes never returns null;
        // parameterNames and defaultValues are kept as given, possibly null.
        if (parameterTypes == null) {
            clazzes = new Class[0];
        } else {
            clazzes = parameterTypes;
        }
        this.owner = owner;
        this.name = name;
        this.method = method;
        this.signature = sign;
        this.returnType = returnClazz;
        this.parameterTypes = clazzes;
        this.parameterNames = parameterNames;
        this.defaultValues = defaultValues;
    }

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Collects the parameter type names into a bracketed list such as "[int,java.lang.String]" and
     * hands it, with the return type name and the method name, to String.format.
     */
    public static String buildSignature(Method method) {
        StringBuilder sb = new StringBuilder();
        Class[] pTypes = method.getParameterTypes();
        sb.append("[");
        for (int i = 0; i < pTypes.length; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(pTypes[i].getName());
        }
        sb = sb.append("]");
        return String.format("", new Object[]{method.getReturnType().getName(), method.getName(), sb});
    }

    public static String[] parseParameterNames(String sign) {
        // Keeps only the text after the last "/", turns both brackets into spaces and splits on
        // commas, so "x/[a,b]" gives ["a", "b"]; spaces after commas stay, so "[a, b]" gives "a"
        // and " b".
        sign = sign.substring(sign.lastIndexOf("/") + 1).replace('[', ' ').replace(']', ' ');
        // A signature holding only brackets or blanks after the last "/", such as "x/[]", returns
        // null instead of an empty array.
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(sign.trim())) {
            return null;
        }
        return sign.trim().split(",");
    }

    public Object invoke(Object instance, Object... args) throws IllegalAccessException, InvocationTargetException {
        // The cast passes args as the argument array instead of as one argument; instance may be
        // null only for a static method.
        return this.method.invoke(instance, (Object[]) args);
    }

    public Method getMethod() {
        return this.method;
    }

    public String getName() {
        return this.name;
    }

    public Class[] getParameterTypes() {
        return this.parameterTypes;
    }

    public Class getReturnType() {
        return this.returnType;
    }

    public String getSignature() {
        return this.signature;
    }

    @Override
    public String toString() {
        return "MessengerMethod{owner=" + this.owner + ", method=" + this.method + ", signature='" + this.signature + '\'' + ", parameterNames=" + Arrays.toString(this.parameterNames) + ", defaultValues=" + this.defaultValues + '}';
    }

    public static final class Builder {
        public Class owner;
        public Method method;
        public String name;
        public Class[] parameterTypes;
        public Map<String, Object> defaultValues;
        public Class returnType;
        public String[] parameterNames;
        public String signature;

        public static Builder create() {
            return new Builder();
        }

        public Builder setOwner(Class owner) {
            this.owner = owner;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setMethod(Method method) {
            this.method = method;
            return this;
        }

        public Builder setParameterTypes(Class[] parameterTypes) {
            this.parameterTypes = parameterTypes;
            return this;
        }

        public Builder setParameterNames(String[] parameterNames) {
            this.parameterNames = parameterNames;
            return this;
        }

        public Builder setReturnType(Class returnType) {
            this.returnType = returnType;
            return this;
        }

        public Builder setSignature(String sig) {
            this.signature = sig;
            return this;
        }

        /**
         * Only owner, a non-empty name and method are required; return type, signature, parameter
         * types and names may stay null, and the constructor fills in or keeps them.
         */
        public final void validate() {
            if (this.owner == null) {
                throw new IllegalArgumentException("owner must not be null");
            } else if (TextUtils.isEmpty(this.name)) {
                throw new IllegalArgumentException("name must not be NULL/EMPTY");
            } else if (this.method == null) {
                throw new IllegalArgumentException("method must not be null");
            }
        }

        public MessengerMethod build() {
            // Validation runs first, so an incomplete builder fails with IllegalArgumentException
            // before any signature is built.
            validate();
            return new MessengerMethod(this.owner, this.name, this.method, this.returnType, this.signature, this.parameterTypes, this.parameterNames, this.defaultValues);
        }
    }
}
