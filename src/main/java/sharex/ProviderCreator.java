/*
 * Lazy-value creator that builds a ProviderHost.Provided from its owner's context and the key
 * ProviderHost.resolveKey derives from that owner.
 */
package sharex;

public class ProviderCreator implements LazyValue.Creator<ProviderHost.Provided> {

    public final ProviderHost owner;

    public ProviderCreator(ProviderHost owner) {
        this.owner = owner;
    }

    @Override
    public ProviderHost.Provided create() {
        return this.owner.createProvided(this.owner.getContext(), ProviderHost.resolveKey(this.owner));
    }
}
