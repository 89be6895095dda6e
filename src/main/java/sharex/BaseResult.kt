package sharex

import okhttp3.Headers

/** What every load result carries: the response headers and where it came from. */
interface BaseResult {
    val headers: Headers?
    val from: Request2.DataSource?
}

/** A call that succeeded at HTTP level but that no body factory could take. */
data class ErrorResult(val url: String?, override val headers: Headers?, override val from: Request2.DataSource?, val code: Int, val msg: String?) : BaseResult
