package sharex;

public class MapConstructor implements ObjectConstructor {

    public MapConstructor(final ConstructorConstructor constructors2) {
        this.constructors = constructors2;
    }

    @Override
    public Object construct() {
        // Every call returns a new LinkedTreeMap, whatever map type was requested.
        return new LinkedTreeMap();
    }

    public final ConstructorConstructor constructors;
}
