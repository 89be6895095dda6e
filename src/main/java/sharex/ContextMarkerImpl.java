package sharex;

public class ContextMarkerImpl implements ContextMarker {
    /**
     * Shared stateless implementation of ContextMarker, exposed as INSTANCE.
     */
    public static final ContextMarker INSTANCE = new ContextMarkerImpl();
}
