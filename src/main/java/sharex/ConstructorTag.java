package sharex;

/**
 * Marks the overloads of the ImageRequest2 constructors; it carries nothing.
 */
public final class ConstructorTag {
}
