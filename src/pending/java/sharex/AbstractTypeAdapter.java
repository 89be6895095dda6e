package sharex;

/**
 * Subclasses implement read(Me); the shared static instance starts null and is never assigned in
 * this class.
 */
public abstract class AbstractTypeAdapter {
    public static AbstractTypeAdapter instance;

    public abstract void read(Me reader);
}
