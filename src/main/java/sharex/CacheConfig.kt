package sharex

import android.content.Context

/**
 * Cache configuration
 */

class CacheConfig(context: Context?) {
    /**
     * The context is resolved through AppContextProvider, so sContext is the application context,
     * or null when none was given.
     */
    private val  contextHolder = LazyHolder(AppContextProvider(context))
    var sContext: Context? by contextHolder

    /**
     * Cache root directory
     */
    var cacheRoot: String = context?.cacheDir?.absolutePath?:"/storage/emulated/0/box"

    /**
     * Cache subdirectory
     */
    var cacheSubdir: String = "/cache"

    /**
     * Image cache directory
     */
    var imageSubdir: String = "/image"

    /**
     * Maximum memory cache size (default 50MB)
     */
    var maxMemory: Long = 50L * 1024 * 1024

    /**
     * Maximum disk cache size (default 50MB)
     */
    var maxDisk: Long = 50L * 1024 * 1024

    /**
     * Disabled unless the two-argument constructor passes true.
     */
    var enabled: Boolean = false

    /**
     * How long, in milliseconds, loaded bytes stay valid in the disk cache; 0 keeps them for good.
     */
    var cacheTime: Long = 0L

    constructor(context: Context?, enabled: Boolean) : this(context) {
        this.enabled = enabled
    }

    companion object
}
