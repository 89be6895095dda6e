package sharex

import okhttp3.Headers

/** Hears a request's failure events; the delivery, when given, runs with each event. */
open class ErrorListener(private val delivery: Runnable? = null) : Action() {
    @Volatile
    var lastEvent: Event? = null

    fun onEvent(event: Event) {
        execute(event)
    }

    override fun deliver(vararg obj: Any) {
        lastEvent = obj.singleOrNull() as? Event
        delivery?.run()
    }

    data class Event(val url: String?, val headers: Headers?, val from: EngineRequest.DataSource?, val code: Int, val e: Throwable?, val msg: String?)
}

/** Hears the bytes of a request's body go up or come down. */
interface ProgressHandler {
    fun onProgress(progress: Int, bytes: Long)
}
