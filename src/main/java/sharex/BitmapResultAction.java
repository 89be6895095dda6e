/*
 * Routes a finished image load to a store: a decoded bitmap goes to target, otherwise raw bytes go
 * to dataTarget, and a result with neither throws IllegalStateException.
 */
package sharex;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BitmapResultAction implements Function1<BitmapCallback.ImageResult, Unit> 
{
    public BitmapResultAction(ImageLoaderRequest.BitmapBuilder builder, BitmapBuilder target, ByteArrayStore dataTarget) 
    {
        this.builder = builder;
        this.target = target;
        this.dataTarget = dataTarget;
    }

    @Override
    public Unit invoke(BitmapCallback.ImageResult res) 
    {
        // The source tag is set before either store, so every branch sees it; when both bitmap and
        // bytes are set, the bitmap wins.
        target.setTag(res.getFrom());
        if (res.getBitmap() != null) {
            target.store(res.getUrl(), res.getBitmap());
        } else if (res.getBytes() != null) {
            dataTarget.store(res.getUrl(), res.getBytes());
        } else {
            throw new IllegalStateException(
                "The result bitmap and data are not both null!");
        }
        return null;
    }

    public final BitmapBuilder target;
    public final ByteArrayStore dataTarget;
    public final ImageLoaderRequest.BitmapBuilder builder;
}
