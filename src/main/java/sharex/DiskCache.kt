package sharex

import android.graphics.Bitmap
import android.util.LruCache
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * The loader's cache: entries in memory up to maxMemory bytes, and the bytes of each URL in a file
 * under directory named by the URL's MD5. A time of 0 keeps a file for good; otherwise a file older
 * than that many milliseconds is not read.
 */
class DiskCache(private val directory: File, maxMemory: Long) {
    private val memory = object : LruCache<String, CacheEntry>(maxMemory.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()) {
        override fun sizeOf(key: String, value: CacheEntry) = maxOf(1, value.size)
    }
    private val aliases = HashMap<String, String>()
    private val extras = HashMap<String, Any>()

    @Synchronized
    fun getEntry(url: String): CacheEntry? = memory.get(url) ?: aliases[url]?.let { memory.get(it) }

    @Synchronized
    fun put(url: String, time: Long, entry: CacheEntry) {
        memory.put(url, entry)
        entry.extra?.let { extras[url] = it }
        val bytes = entry.bytes
        if (bytes != null && !file(url).exists()) {
            edit(url, time).use { it.write(bytes) }
        }
    }

    @Synchronized
    fun putBitmap(url: String, bitmap: Bitmap) {
        memory.put(url, CacheEntry.fromBitmap(bitmap))
    }

    /** The entry of url is also found under alias. */
    @Synchronized
    fun putAlias(alias: String, url: String) {
        aliases[alias] = url
    }

    private fun file(url: String) = File(directory, BitmapDecoder.md5Hex(url))

    /** Writes url's file; the bytes replace the old ones when the stream is closed. */
    fun edit(url: String, time: Long): OutputStream {
        directory.mkdirs()
        val target = file(url)
        val temp = File(directory, target.name + ".tmp")
        return object : FileOutputStream(temp) {
            override fun close() {
                super.close()
                temp.renameTo(target)
            }
        }
    }

    fun getStream(url: String, time: Long): InputStream? {
        val file = file(url)
        if (!file.exists() || time > 0 && System.currentTimeMillis() - file.lastModified() > time) {
            return null
        }
        return FileInputStream(file)
    }

    /** The extra data kept with url's entry. */
    @Synchronized
    fun getBytes(url: String, time: Long): Any? = extras[url]

    fun getPath(url: String): String? = file(url).takeIf { it.exists() }?.path

    /** Forgets the memory entries of a request's URLs. */
    @Synchronized
    fun remove(requestId: Int) {
        BitmapLoader.getRequest(requestId)?.let { memory.remove(it.url) }
    }

    fun flush() {}
}
