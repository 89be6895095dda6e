/*
 * Abstract builder base that holds an optional tag and two adapters, one for typed values and one
 * for strings, each built around this builder; the priority getters just ask the matching adapter.
 */
package sharex;

public abstract class BaseBuilder<R,L,T> {
    public BuilderAdapter<L,T> valueAdapter=new BuilderValueAdapter(this);
    public BuilderAdapter<L,String> stringAdapter=new BuilderStringAdapter(this);

    public Object tag;

    /**
     * Returns this cast to R, so a subclass must name itself as R, as BitmapBuilder does, for
     * chained calls to keep its type.
     */
    public R setTag(Object tag){
        this.tag=tag;
        return (R)this;
    }

    public ImageLoaderRequest applyOptions(ImageLoaderRequest request){
        return request;
    }

    public Task.Priority getStringPriority(){
        return this.stringAdapter.getPriority();
    }

    public abstract void storeString(L into,String value);

    public abstract void store(L into,T value);

    public Task.Priority getValuePriority(){
        return this.valueAdapter.getPriority();
    }
}
