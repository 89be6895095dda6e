/*
 * Gson object constructor that makes an empty EnumSet for the element class given as the first
 * type argument of the stored type.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public class EnumSetFactory implements ObjectConstructor {
    public final InstanceFactory provider;
    public final Type type;

    public EnumSetFactory(InstanceFactory instanceFactory, Type type) {
        this.provider = instanceFactory;
        this.type = type;
    }

    @Override
    public Object construct() {
        // EnumSet<Color> yields EnumSet.noneOf(Color.class); a raw EnumSet, a wildcard or a
        // type-variable argument fails with a JsonException naming the type.
        if (type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (elementType instanceof Class) {
                return EnumSet.noneOf((Class) elementType);
            }
        }
        throw new JsonException("Invalid EnumSet type: " + type.toString());
    }
}
