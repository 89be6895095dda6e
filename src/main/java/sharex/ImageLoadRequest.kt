package sharex

import android.graphics.Bitmap

/**
 * A bitmap load: the size it is wanted at (0 and 0 for the default size, negative for the
 * original) and whether the memory cache may serve it.
 */
class ImageLoadRequest(b: Builder) : EngineRequest(b) {
    val width = b.width
    val height = b.height

    init {
        useMemoryCache = b.memoryCacheEnabled
        shouldCache = !b.skipCache
        decodeConfig = b.config
        allowAnimated = b.allowAnimated
    }

    class Builder : EngineRequest.Builder() {
        override val method: HttpMethod = HttpMethod.Get
        override var body: Action? = BitmapCallback {}
        var width = 0
        var height = 0
        var memoryCacheEnabled = true
        var skipCache = false
        var config: Bitmap.Config? = null
        var allowAnimated = false

        override fun build() = ImageLoadRequest(this)
    }
}

/** A data load (JSON, stream or raw body) through loadByUrl. */
class DataRequest(b: Builder) : EngineRequest(b) {
    init {
        shouldCache = !b.skipCache
        params = b.params
        formFields = b.formFields
        files = b.files
    }

    class Builder(override val method: HttpMethod = HttpMethod.Get) : EngineRequest.Builder() {
        override var body: Action? = StreamRequest {}
        var skipCache = false
        var params: Map<String, Any>? = null
        var formFields: Map<String, String>? = null
        var files: List<java.io.File>? = null

        override fun build() = DataRequest(this)
    }
}

/** Runs a data request on its task. */
class DataTask : BitmapLoader.RequestTask() {
    override fun run() {
        BitmapLoader.executeRequest(requestId)
    }
}

/**
 * The runnable of a request's task: runs the request's work, then takes the request out of the
 * registry and tells its completion listener.
 */
class FinishAction(val success: Boolean, val request: EngineRequest, val requestId: Int, val errorReporter: ((Int) -> Unit)?) : Runnable {
    var task: Runnable? = null

    override fun run() {
        try {
            task?.run()
        } catch (e: Throwable) {
            errorReporter?.invoke(requestId)
            throw e
        } finally {
            BitmapLoader.removeRequest(requestId)
            request.completionListener?.run()
        }
    }
}
