/*
 * An Action whose execute passes a single Result argument to resultListener and ignores every
 * other call, so resultListener must be set before a Result arrives.
 */
package sharex

import android.graphics.Bitmap
import okhttp3.Headers

open class ResultHandler : Action() {

    override fun execute(vararg obj: Any) {
        // Any argument count other than one, or an argument that is not a Result, means the
        // listener is not called.
        val handled = if (obj.size == 1) obj else null
        val `object` = handled?.get(0)
        val originalResult = if (`object` is Result) `object` else null
        if (originalResult != null)  {
            resultListener(originalResult)
        }
    }

    lateinit var resultListener: (Result) -> Unit

    data class Result(val url: String?,
                      override val headers: Headers?,
                      override val from: EngineRequest.DataSource?,
                      val code: Int,
                      val bitmaps: List<Bitmap>?,
                      val names: List<String>?
    ) : BaseResult

    lateinit var mergeFunction: Function2<in @ParameterName(name = "previousValue") String, in @ParameterName(name = "currentValue") HashMap<String, Bitmap>, HashMap<String, Bitmap>>
}
