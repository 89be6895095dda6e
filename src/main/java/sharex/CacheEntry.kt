package sharex

import android.graphics.Bitmap

/** What a cache keeps for a URL: a decoded bitmap or the raw bytes, and any extra data. */
class CacheEntry private constructor(val bitmap: Bitmap?, val bytes: ByteArray?, val extra: Any?) {
    /** Bytes counted against the memory cache's size. */
    val size: Int
        get() = bitmap?.allocationByteCount ?: bytes?.size ?: 0

    companion object {
        @JvmStatic
        @JvmOverloads
        fun fromBitmap(bitmap: Bitmap, extra: Any? = null) = CacheEntry(bitmap, null, extra)

        @JvmStatic
        @JvmOverloads
        fun fromBytes(bytes: ByteArray, extra: Any? = null) = CacheEntry(null, bytes, extra)
    }
}
