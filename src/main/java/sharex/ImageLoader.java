package sharex;

/**
 * Starts a built ImageLoaderRequest on the BitmapLoader: bitmaps through loadBitmap, other data through
 * loadByUrl. Returns the request's id (0 for a bitmap served from memory at once).
 */
public final class ImageLoader {
    public static int load(ImageLoaderRequest request) {
        EngineRequest engine = request.getEngine();
        if (engine instanceof ImageLoadRequest) {
            return BitmapLoader.INSTANCE.loadBitmap((ImageLoadRequest) engine);
        }
        return BitmapLoader.INSTANCE.loadByUrl((DataRequest) engine);
    }
}
