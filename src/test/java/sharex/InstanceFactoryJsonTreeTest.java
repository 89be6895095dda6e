/*
 * Checks how InstanceFactory chooses a way to build an object for a TypeToken, and how the JSON
 * tree types parse, print, compare and reject wrong access. The construction tests all go through
 * make, which calls createFactory and then construct, so each one exercises both steps together.
 * Precedence runs from registered InstanceCreator entries, to a reachable constructor, to built-in
 * defaults for collection and map interfaces, to allocation without a constructor. The tree tests
 * build every tree with parse over a StringReader and compare it with a fresh parse of the same
 * text.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.junit.Test;

public class InstanceFactoryJsonTreeTest {
    /**
     * The private no-argument constructor leaves made at its initializer value, so that value
     * proves a constructor ran instead of bare allocation.
     */
    static class Plain {
        String made = "by constructor";

        private Plain() {
        }
    }

    /**
     * With only a one-argument constructor there is no no-argument one to call, so a null made
     * field shows the instance was allocated without running any constructor or field initializer.
     */
    static class NoDefault {
        String made = "by constructor";

        NoDefault(int ignored) {
        }
    }

    /**
     * Asks the factory for the per-type constructor object and calls construct on it at once,
     * returning one new instance.
     */
    static Object make(InstanceFactory factory, TypeToken<?> token) {
        return factory.createFactory(token).construct();
    }

    @Test
    public void creatorsWinThenConstructorsThenDefaultsThenAllocation() {
        // One creator is keyed by the parameterized List<String> type and one by the raw List
        // class; the asserts show the exact type wins for List<String>, and List<Integer>, with no
        // exact entry, falls back to the raw-class creator.
        Map<Type, InstanceCreator<?>> creators = new HashMap<>();
        Type listOfStrings = new TypeToken<List<String>>() {}.getType();
        creators.put(listOfStrings, type -> new ArrayList<>(List.of("exact")));
        creators.put(List.class, type -> new ArrayList<>(List.of("raw")));
        InstanceFactory factory = new InstanceFactory(creators);

        assertEquals(List.of("exact"), make(factory, TypeToken.get(listOfStrings)));
        assertEquals(List.of("raw"), make(factory, new TypeToken<List<Integer>>() {}));
        assertEquals("by constructor", ((Plain) make(factory, TypeToken.get(Plain.class))).made);
        NoDefault allocated = (NoDefault) make(factory, TypeToken.get(NoDefault.class));
        assertNull(allocated.made);
        // The factory still returns a ReflectiveConstructor for NoDefault, the same kind of object
        // whose construct gave the uninitialized instance above.
        assertTrue(factory.createFactory(TypeToken.get(NoDefault.class)) instanceof ReflectiveConstructor);
    }

    @Test
    public void collectionsAndMapsGetTheirDefaults() {
        // An empty creator map, so every result below comes from the built-in defaults.
        InstanceFactory factory = new InstanceFactory(new HashMap<>());
        assertEquals(TreeSet.class, make(factory, TypeToken.get(SortedSet.class)).getClass());
        assertEquals(LinkedHashSet.class, make(factory, TypeToken.get(Set.class)).getClass());
        assertEquals(ArrayDeque.class, make(factory, TypeToken.get(Queue.class)).getClass());
        assertEquals(ArrayList.class, make(factory, TypeToken.get(Collection.class)).getClass());
        // The element type comes from the type argument, so EnumSet<RetentionPolicy> yields an
        // empty set of that enum.
        Object enums = make(factory, new TypeToken<EnumSet<RetentionPolicy>>() {});
        assertEquals(EnumSet.noneOf(RetentionPolicy.class), enums);
        assertEquals(ConcurrentSkipListMap.class, make(factory, TypeToken.get(ConcurrentNavigableMap.class)).getClass());
        assertEquals(ConcurrentHashMap.class, make(factory, TypeToken.get(ConcurrentMap.class)).getClass());
        assertEquals(TreeMap.class, make(factory, TypeToken.get(SortedMap.class)).getClass());
        // The key type picks the map class: Integer keys give LinkedHashMap, while String keys and
        // the raw Map give LinkedTreeMap.
        assertEquals(LinkedHashMap.class, make(factory, new TypeToken<Map<Integer, String>>() {}).getClass());
        assertEquals(LinkedTreeMap.class, make(factory, new TypeToken<Map<String, String>>() {}).getClass());
        assertEquals(LinkedTreeMap.class, make(factory, TypeToken.get(Map.class)).getClass());
        // A raw EnumSet carries no element type, so construct throws JsonException naming the
        // class.
        try {
            make(factory, TypeToken.get(EnumSet.class));
            fail();
        } catch (JsonException e) {
            assertEquals("Invalid EnumSet type: class java.util.EnumSet", e.getMessage());
        }
    }

    @Test
    public void allocationFailsNamingTheType() throws Exception {
        // Runnable has no creator, no default and no constructor, so allocation is tried and
        // fails; the message names the type and the cause is the allocator's
        // UnsupportedOperationException.
        try {
            make(new InstanceFactory(new HashMap<>()), TypeToken.get(Runnable.class));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to invoke no-args constructor for interface java.lang.Runnable."));
            assertTrue(e.getCause() instanceof UnsupportedOperationException);
        }
        try {
            new UnsupportedAllocator().newInstance(Plain.class);
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("Cannot allocate " + Plain.class, e.getMessage());
        }
        try {
            // Abstract classes such as Number are rejected by this check, with their name in the
            // message.
            UnsafeAllocator.assertInstantiable(Number.class);
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("Abstract class can't be instantiated! Class name: java.lang.Number", e.getMessage());
        }
    }

    /**
     * Reads one JSON value from the string into a tree; used both to build trees and to produce
     * equal copies for comparison.
     */
    static JsonElement parse(String json) {
        return Streams.parse(new JsonReader(new StringReader(json)));
    }

    @Test
    public void jsonTreeParsesAndWritesBack() {
        // The text round-trips exactly: 1.50 keeps its trailing zero because numbers are held as
        // StringNumber text, and keys stay in the order a, b, c.
        String json = "{\"a\":[1.50,true,null,\"x\"],\"b\":{},\"c\":-2}";
        JsonElement tree = parse(json);
        assertEquals(json, tree.toString());
        JsonObject object = tree.getAsJsonObject();
        JsonArray array = object.get("a").getAsJsonArray();
        assertEquals(new StringNumber("1.50"), array.elements.get(0).getAsJsonPrimitive().getAsNumber());
        assertTrue(array.elements.get(1).getAsJsonPrimitive().getAsBoolean());
        assertSame(JsonNull.INSTANCE, array.elements.get(2));
        assertTrue(object.get("b").isJsonObject());
        // Equality and hashCode go by content, so two separate parses of the same text are equal
        // and hash alike.
        assertEquals(parse(json), tree);
        assertEquals(parse(json).hashCode(), tree.hashCode());
        assertNotEquals(parse("[1]"), parse("[2]"));
        // Adding a Java null stores a JSON null element, placed at index 4 after the four parsed
        // elements.
        array.add(null);
        assertTrue(array.elements.get(4).isJsonNull());
        // Empty input yields the JsonNull singleton instead of an error.
        assertSame(JsonNull.INSTANCE, parse(""));
        assertFalse(JsonNull.INSTANCE.isJsonPrimitive());
    }

    @Test
    public void wrongTreeAccessAndBadTextFail() {
        // Each getAs accessor throws IllegalStateException with the message "Not a JSON" plus the
        // kind, followed by the element's own JSON text.
        try {
            parse("{\"a\":1}").getAsJsonArray();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Not a JSON Array: {\"a\":1}", e.getMessage());
        }
        try {
            parse("[1]").getAsJsonObject();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Not a JSON Object: [1]", e.getMessage());
        }
        try {
            JsonNull.INSTANCE.getAsJsonPrimitive();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Not a JSON Primitive: null", e.getMessage());
        }
        // Truncated text surfaces as Gson's JsonSyntaxException.
        try {
            parse("[1,");
            fail();
        } catch (JsonSyntaxException expected) {
        }
    }
}
