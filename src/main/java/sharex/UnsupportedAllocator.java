/*
 * An allocator that fails every request, naming the requested type.
 */
package sharex;

public final class UnsupportedAllocator extends UnsafeAllocator {
    @Override
    public <T> T newInstance(Class<T> type) {
        // A null type still throws, with the message ending in "null".
        throw new UnsupportedOperationException("Cannot allocate " + type);
    }
}
