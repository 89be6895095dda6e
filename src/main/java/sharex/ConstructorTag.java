package sharex;

/**
 * Marks the overloads of the ImageLoaderRequest constructors; it carries nothing.
 */
public final class ConstructorTag {
}
