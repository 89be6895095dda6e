package sharex;

/**
 * The values a load target takes: its results.
 */
public class BuilderValueAdapter extends BuilderAdapter {
    public final BaseBuilder owner;

    public BuilderValueAdapter(BaseBuilder owner) {
        this.owner = owner;
    }
}
