/*
 * Tests the sharex Gson TypeAdapters and TypeAdapterFactories, some by running an adapter directly
 * over a string-backed reader or writer, others through a Gson instance built with the factories.
 * read and write wrap a single adapter call, and fails turns an expected exception type into a
 * pass.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Time;
import java.util.Currency;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.Test;

public class JsonAdaptersTest {
    /**
     * Sets lenient mode so the short fragments used in these tests are accepted as whole
     * documents.
     */
    static <T> T read(TypeAdapter<T> adapter, String json) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        return adapter.read(reader);
    }

    /**
     * Flushes before taking the text, so everything the adapter wrote is in the returned string.
     */
    static <T> String write(TypeAdapter<T> adapter, T value) throws IOException {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        writer.setLenient(true);
        adapter.write(writer, value);
        writer.flush();
        return out.toString();
    }

    /**
     * A read that succeeds reaches fail, whose AssertionError is caught too; it then fails the
     * isInstance check, so the test still fails and reports that error's text.
     */
    static <T> void fails(Class<? extends Throwable> type, TypeAdapter<T> adapter, String json) throws IOException {
        try {
            read(adapter, json);
            fail("read " + json);
        } catch (Throwable e) {
            assertTrue(e.toString(), type.isInstance(e));
        }
    }

    @Test
    public void textAdaptersReadAndWriteTheirTypes() throws IOException {
        // StringAdapter returns booleans and numbers as their text and JSON null as null.
        assertEquals("true", read(new StringAdapter(), "true"));
        assertEquals("12", read(new StringAdapter(), "12"));
        assertNull(read(new StringAdapter(), "null"));
        assertEquals("\"a\"", write(new StringAdapter(), "a"));
        assertEquals("ab", read(new StringBuilderAdapter(), "\"ab\"").toString());
        assertNull(read(new StringBuilderAdapter(), "null"));
        assertEquals("\"ab\"", write(new StringBuilderAdapter(), new StringBuilder("ab")));
        assertEquals("cd", read(new StringBufferAdapter(), "\"cd\"").toString());
        assertEquals("null", write(new StringBufferAdapter(), null));
    }

    @Test
    public void booleanAndNumberAdapters() throws IOException {
        // A string is true only when it reads as true ignoring case: "TRUE" gives true, any other
        // text such as "yes" gives false.
        assertEquals(Boolean.TRUE, read(new BooleanTypeAdapter(), "\"TRUE\""));
        assertEquals(Boolean.FALSE, read(new BooleanTypeAdapter(), "\"yes\""));
        assertEquals(Boolean.TRUE, read(new BooleanTypeAdapter(), "true"));
        assertNull(read(new BooleanTypeAdapter(), "null"));
        // Number text is kept as a StringNumber, so "12.50" keeps its scale.
        assertEquals(new StringNumber("12.50"), read(new NumberTypeAdapter(), "12.50"));
        assertNull(read(new NumberTypeAdapter(), "null"));
        assertEquals("7", write(new NumberTypeAdapter(), 7));
        // BigDecimal equality counts scale, so this equality shows 1.50 keeps two decimals.
        assertEquals(new BigDecimal("1.50"), read(new BigDecimalAdapter(), "1.50"));
        // Read from a quoted string, a value too large for a long still comes through.
        assertEquals(new BigInteger("123456789012345678901"), read(new BigIntegerAdapter(), "\"123456789012345678901\""));
        assertNull(read(new BigIntegerAdapter(), "null"));
        // Non-numeric text for BigDecimal and a fraction for BigInteger both surface as sharex
        // JsonException.
        fails(JsonException.class, new BigDecimalAdapter(), "\"x\"");
        fails(JsonException.class, new BigIntegerAdapter(), "1.5");
        // Reads a JSON array of ints and writes it back compact with no spaces; a fractional
        // element raises JsonSyntaxException.
        AtomicIntegerArray array = read(new AtomicIntegerArrayAdapter(), "[1, 2, 3]");
        assertEquals("[1, 2, 3]", array.toString());
        assertEquals("[1,2,3]", write(new AtomicIntegerArrayAdapter(), array));
        fails(JsonSyntaxException.class, new AtomicIntegerArrayAdapter(), "[1.5]");
    }

    @Test
    public void valueAdapters() throws IOException {
        assertEquals(Currency.getInstance("EUR"), read(new CurrencyTypeAdapter(), "\"EUR\""));
        assertEquals("\"EUR\"", write(new CurrencyTypeAdapter(), Currency.getInstance("EUR")));
        // A code Currency does not know raises IllegalArgumentException, which reaches the caller
        // unwrapped.
        fails(IllegalArgumentException.class, new CurrencyTypeAdapter(), "\"XYZW\"");
        assertEquals(new URL("http://example.com/a"), read(new UrlAdapter(), "\"http://example.com/a\""));
        // The string "null" reads as null, just like JSON null; text with no protocol raises
        // MalformedURLException.
        assertNull(read(new UrlAdapter(), "\"null\""));
        assertNull(read(new UrlAdapter(), "null"));
        fails(MalformedURLException.class, new UrlAdapter(), "\"no scheme\"");
        assertEquals("null", write(new UrlAdapter(), null));
        // A random UUID is used, so only agreement between write and read is checked.
        UUID uuid = UUID.randomUUID();
        assertEquals(uuid, read(new UuidTypeAdapter(), write(new UuidTypeAdapter(), uuid)));
        assertNull(read(new UuidTypeAdapter(), "null"));
        fails(IllegalArgumentException.class, new UuidTypeAdapter(), "\"not-a-uuid\"");
    }

    @Test
    public void timeAdapterComesOnlyForTimeItself() throws IOException {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new TimeTypeAdapterFactory()).create();
        TypeAdapter<Time> adapter = gson.getAdapter(Time.class);
        assertTrue(adapter instanceof TimeTypeAdapter);
        // Time uses a 12-hour format with AM or PM: "01:02:03 PM" reads as 13:02:03 and writes
        // back as the same text.
        Time time = read(adapter, "\"01:02:03 PM\"");
        assertEquals("13:02:03", time.toString());
        assertEquals("\"01:02:03 PM\"", write(adapter, time));
        assertNull(read(adapter, "null"));
        fails(JsonSyntaxException.class, adapter, "\"13 o'clock\"");
        // For any type other than Time, such as java.util.Date, the factory returns null, so Gson
        // goes on to its other factories.
        assertNull(new TimeTypeAdapterFactory().create(gson, TypeToken.get(java.util.Date.class)));
    }

    static class Base {
        int base = 1;
    }

    /**
     * Sub adds a field to Base so that output shows whether the runtime class or the declared
     * class was used.
     */
    static class Sub extends Base {
        int sub = 2;
    }

    @Test
    public void factoriesPickTheAdapter() throws IOException {
        TypeAdapter<Number> numbers = new NumberTypeAdapter();
        // Number subtypes go through the hierarchy factory with NumberTypeAdapter, while
        // int/Integer and long/Long each map to a StringAdapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new HierarchyTypeAdapterFactory(Number.class, numbers))
                .registerTypeAdapterFactory(new TypePairAdapterFactory(int.class, Integer.class, new StringAdapter()))
                .registerTypeAdapterFactory(new SwappedTypePairAdapterFactory(long.class, Long.class, new StringAdapter()))
                .create();
        // Each pair factory serves both the boxed and the primitive type: Integer via the plain
        // pair, long via the swapped pair.
        assertTrue((Object) gson.getAdapter(Integer.class) instanceof StringAdapter);
        assertTrue((Object) gson.getAdapter(long.class) instanceof StringAdapter);
        // toString lists the boxed type first, then the primitive, then the adapter.
        assertEquals("Factory[type=java.lang.Integer+int,adapter=" + gson.getAdapter(int.class) + "]",
                new TypePairAdapterFactory(int.class, Integer.class, gson.getAdapter(int.class)).toString());

        // For a Number subtype the hierarchy factory wraps the adapter in a TypeCheckingAdapter;
        // reading 5 yields a StringNumber, which passes for StringNumber and fails for Double with
        // an "Expected ... but was ..." message.
        TypeAdapter<StringNumber> exact = gson.getAdapter(StringNumber.class);
        assertTrue(exact instanceof TypeCheckingAdapter);
        assertEquals(new StringNumber("5"), read(exact, "5"));
        TypeAdapter<Double> checked = gson.getAdapter(Double.class);
        try {
            read(checked, "5");
            fail();
        } catch (JsonException e) {
            assertEquals("Expected a java.lang.Double but was sharex.StringNumber", e.getMessage());
        }
        // Only the digits are compared, since replace strips ".0", so "5" and "5.0" both pass.
        assertEquals("5", write(checked, 5.0).replace(".0", ""));
        // String is not a Number, so the hierarchy factory declines with null.
        assertNull(new HierarchyTypeAdapterFactory(Number.class, numbers).create(gson, TypeToken.get(String.class)));

        // Adapters come only for array types; a plain String gets null.
        TypeAdapter<String[]> arrays = new ArrayTypeAdapterFactory().create(gson, TypeToken.get(String[].class));
        assertEquals("[\"a\",\"b\"]", write(arrays, new String[] {"a", "b"}));
        assertNull(new ArrayTypeAdapterFactory().create(gson, TypeToken.get(String.class)));
    }

    @Test
    public void runtimeTypeAdapterWritesByTheValuesClass() throws IOException {
        Gson gson = new Gson();
        // Given the declared Base adapter, the write below still comes out in Sub's shape.
        RuntimeTypeAdapter<Base> byRuntime = new RuntimeTypeAdapter<>(gson, gson.getAdapter(Base.class), Base.class);
        // Sub's own field comes before the inherited one, showing the adapter for the runtime
        // class Sub was used.
        assertEquals("{\"sub\":2,\"base\":1}", write(byRuntime, new Sub()));
        assertEquals(1, read(byRuntime, "{\"base\":1,\"sub\":2}").base);
        TypeAdapter<Base> custom = new TypeAdapter<Base>() {
            @Override
            public void write(JsonWriter out, Base value) throws IOException {
                out.value("custom");
            }

            @Override
            public Base read(JsonReader in) {
                return null;
            }
        };
        // With a custom declared adapter, that adapter is kept even though the value is a Sub.
        assertEquals("\"custom\"", write(new RuntimeTypeAdapter<>(gson, custom, Base.class), new Sub()));
    }

    @Test
    public void lazyAndDelegatingAdaptersFallBackToTheDelegate() throws IOException {
        Gson gson = new Gson();
        TypeToken<Base> token = TypeToken.get(Base.class);
        // With a null first argument and both flags false, no delegate exists after construction,
        // yet read and write still go through Gson's adapter for the token.
        LazyTypeAdapter lazy = new LazyTypeAdapter(null, false, false, gson, token);
        assertNull(lazy.delegate);
        assertEquals("{\"base\":1}", write(lazy, new Base()));
        assertEquals(3, ((Base) read(lazy, "{\"base\":3}")).base);
        // With both flags true, read returns null, write emits null, and the delegate is never
        // created.
        LazyTypeAdapter skipping = new LazyTypeAdapter(null, true, true, gson, token);
        assertNull(read(skipping, "{\"base\":3}"));
        assertEquals("null", write(skipping, new Base()));
        assertNull(skipping.delegate);

        JsonSerializer<Base> serializer = (src, typeOfSrc, context) -> new JsonPrimitive("base " + src.base);
        JsonDeserializer<Base> deserializer = (json, typeOfT, context) -> {
            Base base = new Base();
            // The deserializer sets base to the array's element count, so "[0, 0]" reads as base
            // 2.
            base.base = json.getAsJsonArray().elements.size();
            return base;
        };
        DelegatingAdapter<Base> custom = new DelegatingAdapter<>(serializer, deserializer, gson, token, null);
        assertEquals("\"base 1\"", write(custom, new Base()));
        // Nulls are handled before the callbacks: null writes as "null" and JSON null reads as
        // null.
        assertEquals("null", write(custom, null));
        assertEquals(2, read(custom, "[0, 0]").base);
        assertNull(read(custom, "null"));
        // With both callbacks null the adapter falls back to its delegate, the reflective adapter
        // for Base, and getDelegate returns that same object.
        DelegatingAdapter<Base> fallback = new DelegatingAdapter<>(null, null, gson, token, null);
        assertEquals("{\"base\":1}", write(fallback, new Base()));
        assertEquals(4, read(fallback, "{\"base\":4}").base);
        assertSame(fallback.delegate, fallback.getDelegate());
    }
}
