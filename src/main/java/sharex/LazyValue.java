/*
 * Thread-safe lazy holder: the first get runs the creator under a lock and caches its non-null
 * result in a volatile field for later calls.
 */
package sharex;

public class LazyValue<T> {
    public final Creator<T> creator;
    public volatile T value = null;

    interface Creator<T> {
        T create();
    }

    public LazyValue(Creator<T> creator) {
        this.creator = creator;
        if (this.creator == null) {
            throw new IllegalArgumentException("creator null!");
        }
    }

    public T get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = creator.create();
                    // A null result throws and leaves value null, so the next get calls the
                    // creator again.
                    if (value == null) {
                        throw new IllegalArgumentException("creator return null!");
                    }
                }
            }
        }
        return value;
    }
}
