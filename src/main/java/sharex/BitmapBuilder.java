/*
 * Builder for bitmaps keyed by string; diskCache is null until assigned, and transform returns the
 * bitmap unchanged unless overridden.
 */
package sharex;

import android.graphics.Bitmap;

public abstract class BitmapBuilder extends BaseBuilder<BitmapBuilder, String, Bitmap> {
    public ByteArrayStore diskCache;

    public ByteArrayStore getDiskCache() {
        return this.diskCache;
    }

    public Bitmap transform(String key, Bitmap b) {
        return b;
    }
}
