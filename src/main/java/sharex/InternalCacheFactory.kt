package sharex

import okhttp3.internal.cache.InternalCache

/** Gives the internal cache of the loader's OkHttp cache, which createCache has wrapped. */
object InternalCacheFactory : () -> InternalCache? {
    override fun invoke(): InternalCache? {
        val cache = BitmapLoader.getOkHttpClient().cache() ?: return null
        val field = okhttp3.Cache::class.java.getDeclaredField("internalCache")
        field.isAccessible = true
        return field.get(cache) as? InternalCache
    }
}
