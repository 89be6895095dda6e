/*
 * Declares an empty public class with no fields or methods.
 */
package sharex;

public class Placeholder {
}
