/*
 * Builder adapter that only keeps a reference to the builder that created it.
 */
package sharex;

public class BuilderStringAdapter extends BuilderAdapter {
    public final BaseBuilder owner;


    public BuilderStringAdapter(BaseBuilder owner) {
        this.owner=owner;
    }

}
