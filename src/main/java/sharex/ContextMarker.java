package sharex;

/**
 * Empty marker interface that declares no methods.
 */
public interface ContextMarker {
}
