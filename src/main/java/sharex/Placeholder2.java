/*
 * Empty class with no fields, constructors or methods of its own.
 */
package sharex;

public class Placeholder2 {
}
