/*
 * Chooses how a Gson reader creates an object for a given type. createFactory tries, in order, a
 * registered InstanceCreator for the exact type, one for the raw class, the class's no-argument
 * constructor, a default collection or map creator, and finally a reflective constructor. Each
 * step returns null to pass control to the next, so the first match wins. The creators map is kept
 * as given, not copied, and is consulted on every call.
 */
package sharex;

import com.google.gson.InstanceCreator;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

public final class InstanceFactory {
    public final ObjectAllocator allocator = ObjectAllocator.getInstance();

    public final Map<Type, InstanceCreator<?>> creators;

    public InstanceFactory(Map<Type, InstanceCreator<?>> map) {
        this.creators = map;
    }

    /**
     * Looks up a constructor with no parameters; interfaces have none, so they fall through to the
     * collection and map step. A constructor that is not accessible is opened through the
     * allocator before being wrapped.
     */
    public final <T> ObjectConstructor<T> createDefaultInstance(Class<? super T> cls) {
        try {
            Constructor declaredConstructor = cls.getDeclaredConstructor(new Class[0]);
            if (!declaredConstructor.isAccessible()) {
                this.allocator.makeAccessible(declaredConstructor);
            }
            return new DeclaredConstructorCreator(this, declaredConstructor);
        } catch (NoSuchMethodException unused) {
            return null;
        }
    }

    /**
     * Subtypes are tested before their supertypes: SortedSet and EnumSet before Set,
     * ConcurrentNavigableMap before ConcurrentMap and SortedMap, since a broader check would also
     * match them. Types that are neither Collection nor Map yield null.
     */
    public final <T> ObjectConstructor<T> createCollectionOrMap(Type type, Class<? super T> cls) {
        if (Collection.class.isAssignableFrom(cls)) {
            if (SortedSet.class.isAssignableFrom(cls)) {
                return new TreeSetCreator(this);
            }
            if (EnumSet.class.isAssignableFrom(cls)) {
                return new EnumSetFactory(this, type);
            }
            if (Set.class.isAssignableFrom(cls)) {
                return new LinkedHashSetFactory(this);
            }
            if (Queue.class.isAssignableFrom(cls)) {
                return new ArrayDequeFactory(this);
            }
            return new ArrayListFactory(this);
        }
        if (Map.class.isAssignableFrom(cls)) {
            if (ConcurrentNavigableMap.class.isAssignableFrom(cls)) {
                return new ConcurrentSkipListMapCreator(this);
            }
            if (ConcurrentMap.class.isAssignableFrom(cls)) {
                return new ConcurrentHashMapCreator(this);
            }
            if (SortedMap.class.isAssignableFrom(cls)) {
                return new SortedMapFactory(this);
            }
            // Maps whose key type is not a String
            if (type instanceof ParameterizedType
                    && !String.class.isAssignableFrom(TypeToken.get(((ParameterizedType) type).getActualTypeArguments()[0]).getRawType())) {
                // Example: Map<Integer, Foo> reaches here; Map<String, Foo>, or a raw Map without
                // type arguments, falls through to MapConstructor.
                return new LinkedMapFactory(this);
            }
            return new MapConstructor(this);
        }
        return null;
    }

    public <T> ObjectConstructor<T> createFactory(TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
        // An exact-type registration, for example one for List<Foo>, takes precedence over a
        // registration for the raw class List.
        InstanceCreator typeCreator = creators.get(type);
        if (typeCreator != null) {
            return new TypeCreatorConstructor(this, typeCreator, type);
        }
        InstanceCreator rawTypeCreator = creators.get(rawType);
        if (rawTypeCreator != null) {
            return new RawTypeCreatorConstructor(this, rawTypeCreator, type);
        }
        ObjectConstructor createDefaultInstance = createDefaultInstance(rawType);
        if (createDefaultInstance != null) {
            return createDefaultInstance;
        }
        ObjectConstructor collectionOrMap = createCollectionOrMap(type, rawType);
        if (collectionOrMap != null) {
            return collectionOrMap;
        }
        return createReflective(type, rawType);
    }

    public final <T> ObjectConstructor<T> createReflective(Type type, Class<? super T> cls) {
        return new ReflectiveConstructor(this, cls, type);
    }

    @Override
    public String toString() {
        return this.creators.toString();
    }
}
