/*
 * Turns a two-argument function call into a cache write: invoke casts its arguments to a String
 * key and a Bitmap, passes them to cache.transform and returns the same bitmap.
 */
package sharex;

import android.graphics.Bitmap;

import kotlin.jvm.functions.Function2;

public class CacheStoreFunction implements Function2 
{
    public CacheStoreFunction(ImageLoaderRequest.BitmapBuilder builder, BitmapBuilder cache) 
    {
        this.builder = builder;
        this.cache = cache;
    }

    public Bitmap store(String key, Bitmap prevResult) 
    {
        cache.transform(key, prevResult);
        return prevResult;
    }

    @Override 
    public Object invoke(Object p1, Object p2) 
    {
        // Arguments of any other types throw ClassCastException here.
        return store((String)p1, (Bitmap)p2);
    }

    public final ImageLoaderRequest.BitmapBuilder builder;
    public final BitmapBuilder cache;
}
