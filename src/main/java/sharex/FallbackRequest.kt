package sharex

/** What a request becomes when its filter drops it: itself, unchanged. */
class FallbackRequest(private val request: EngineRequest) : () -> EngineRequest {
    override fun invoke(): EngineRequest = request
}
