package sharex

/** What a request becomes when its filter drops it: itself, unchanged. */
class FallbackRequest(private val request: Request2) : () -> Request2 {
    override fun invoke(): Request2 = request
}
