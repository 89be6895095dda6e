package sharex

import android.graphics.Bitmap
import okhttp3.Headers

/** A bitmap request's body: the transform runs on the worker before the result is delivered. */
open class ImageCallback : Action() {
    var transform: ((String, Bitmap) -> Bitmap)? = null
}

/** Hands each ImageResult to its listener. */
class BitmapCallback(private val listener: (ImageResult) -> Unit) : ImageCallback() {

    fun setStoreFunction(store: (String, Bitmap) -> Bitmap) {
        transform = store
    }

    override fun deliver(vararg obj: Any) {
        (obj.singleOrNull() as? ImageResult)?.let(listener)
    }

    data class ImageResult(val url: String?, override val headers: Headers?, override val from: EngineRequest.DataSource?, val code: Int,
                           val bitmap: Bitmap?, val bytes: ByteArray?, val extra: Any?) : BaseResult
}
