package sharex;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Routes one load result. A decoded bitmap goes to the target and raw bytes go to the data store.
 * One of the two must be non-null.
 */
public class BitmapResultAction implements Function1<ImageLoadRequest.Result, Unit> 
{
    public BitmapResultAction(ImageRequest2.BitmapBuilder builder2, BitmapTarget target2, ByteArrayStore dataTarget2) 
    {
        builder = builder2;
        target = target2;
        this.dataTarget = dataTarget2;
    }

    @Override
    public Unit invoke(ImageLoadRequest.Result res) 
    {
        // The source is set before the branches, so it is recorded even when the result then
        // throws.
        target.setSource(res.getSource());
        if (res.getBitmap() != null) {
            target.transform(res.getKey(), res.getBitmap());
        } else if (res.getData() != null) {
            dataTarget.put(res.getKey(), res.getData());
        } else {
            throw new IllegalStateException(
                "The result bitmap and data are not both null!");
        }
        return null;
    }

    public final BitmapTarget target;
    public final ByteArrayStore dataTarget;
    public final ImageRequest2.BitmapBuilder builder;
}
