package sharex

import okhttp3.Headers

/** What every load result carries: the response headers and where it came from. */
interface BaseResult {
    val headers: Headers?
    val from: EngineRequest.DataSource?
}

/** A call that succeeded at HTTP level but that no body factory could take. */
data class ErrorResult(val url: String?, override val headers: Headers?, override val from: EngineRequest.DataSource?, val code: Int, val msg: String?) : BaseResult
