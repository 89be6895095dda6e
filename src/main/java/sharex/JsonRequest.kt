package sharex

import com.google.gson.Gson
import okhttp3.Headers

/** A data request's body whose JSON reply is converted to type (a JSONObject bypasses the converter). */
open class JsonRequest(val type: Class<*>, private val listener: (Result) -> Unit) : Action() {
    var converter: Gson = Gson()

    override fun deliver(vararg obj: Any) {
        (obj.singleOrNull() as? Result)?.let(listener)
    }

    data class Result(val url: String?, override val headers: Headers?, override val from: EngineRequest.DataSource?, val code: Int, val data: Any?) : BaseResult
}

/** A data request's body that takes the reply as a stream. */
open class StreamRequest(private val listener: (Result) -> Unit) : Action() {
    override fun deliver(vararg obj: Any) {
        (obj.singleOrNull() as? Result)?.let(listener)
    }

    data class Result(val url: String?, override val headers: Headers?, override val from: EngineRequest.DataSource?, val code: Int, val stream: java.io.InputStream) : BaseResult
}
