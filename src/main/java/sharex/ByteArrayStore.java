/*
 * Abstract builder adapter keyed by strings with byte-array values, which subclasses must store.
 */
package sharex;

public abstract class ByteArrayStore extends BuilderAdapter<String,byte[]> {
    public abstract void store(String key, byte[] value);
    }
