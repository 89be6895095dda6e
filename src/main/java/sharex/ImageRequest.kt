/*
 * Builds image requests. The builder gathers cache, key, debug and pattern settings and defaults
 * to GET at medium priority, and build() hands it to ImageRequest, which copies those settings
 * into the base request fields.
 */
package sharex

import java.util.regex.Pattern

class ImageRequest internal constructor(b: ImageRequestBuilder) :
        EngineRequest(b) {
    init {
        tag = b.cacheKey
        val cache = b.cacheEnabled
        shouldCache = cache
        pattern = b.pattern
        val debug = b.debugEnabled
        // The debug flag is what turns on streaming for the built request.
        streaming = debug
    }


    class ImageRequestBuilder : Builder() {
        /**
         * Cache related variables.
         */
        var cacheEnabled: Boolean = false

        var cacheKey: String? = null

        var debugEnabled: Boolean = false

        var pattern: Pattern? = null

        override var method: EngineRequest.HttpMethod = EngineRequest.HttpMethod.Get

        private var target: ResultHandler? = null

        init {
            httpClientBuilder.setPriority(Task.Priority.MEDIUM)
        }

        // Only result handlers are kept as body; anything else clears it.
        override var body: Action?
            get() = target
            set(fb) {
                target = fb as? ResultHandler
            }

        override fun build() = ImageRequest(this)

        fun setSkipCache(skip: Boolean) {
            // This is the inverse of cacheEnabled: setSkipCache(true) leaves cacheEnabled false,
            // so the built request gets shouldCache false.
            cacheEnabled = !skip
        }
    }
}
