/*
 * Base listener whose onEvent does nothing, so subclasses override it only when needed.
 */
package sharex;

public abstract class SimpleListener {
    public void onEvent() {
    }
}
