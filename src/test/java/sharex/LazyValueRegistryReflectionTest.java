/*
 * Tests LazyValue, which runs its creator once on the first get and refuses null, the Registry
 * singleton with its entries map, and ReflectionUtils lookup and calls of declared methods.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class LazyValueRegistryReflectionTest {
    @Test
    public void lazyValueCreatesOnce() {
        // Counts creator calls to show that a second get reuses the first result.
        AtomicInteger calls = new AtomicInteger();
        LazyValue<String> value = new LazyValue<>(() -> "v" + calls.incrementAndGet());
        assertEquals("v1", value.get());
        assertEquals("v1", value.get());
        assertEquals(1, calls.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void lazyValueRefusesANullCreator() {
        // A null creator is rejected at construction, before any get.
        new LazyValue<String>(null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void lazyValueRefusesANullResult() {
        // A creator that returns null makes get throw IllegalArgumentException.
        new LazyValue<String>(() -> null).get();
    }

    @Test
    public void registryIsOneProcessWideInstance() {
        // An entry put through one getInstance call is visible through the next, since both return
        // the same object.
        Registry.getInstance().entries.put("k", "v");
        assertSame(Registry.getInstance(), Registry.getInstance());
        assertEquals("v", Registry.getInstance().entries.get("k"));
    }

    static class Base {
        public String inherited() {
            return "base";
        }
    }

    static class Target extends Base {
        private String secret(String s) {
            return "secret " + s;
        }
    }

    @Test
    public void invokeMethodCallsAPrivateMethodAndRestoresAccess() throws Exception {
        // secret is private to Target, so this lookup finds it only because getMethod searches the
        // class's declared methods.
        Method method = ReflectionUtils.getMethod(getClass().getClassLoader(), Target.class.getName(), "secret", new Class<?>[] {String.class});
        assertNotNull(method);
        assertEquals("secret x", ReflectionUtils.invokeMethod(method, new Target(), "x"));
        // After the call the method is no longer accessible, so invokeMethod resets the access it
        // opened.
        assertFalse(method.isAccessible());
        // A null method makes invokeMethod return null instead of throwing.
        assertNull(ReflectionUtils.invokeMethod(null, new Target()));
    }

    @Test(expected = NoSuchMethodException.class)
    public void getMethodFindsOnlyDeclaredMethods() throws Exception {
        // inherited is declared only in Base, so looking it up on Target throws
        // NoSuchMethodException.
        ReflectionUtils.getMethod(getClass().getClassLoader(), Target.class.getName(), "inherited", new Class<?>[0]);
    }
}
