package sharex

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Gives a request without a User-Agent the loader's. */
object HeaderInterceptor {
    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        chain.proceed(if (request.header("User-Agent") == null) request.newBuilder().header("User-Agent", BitmapDecoder.userAgent).build() else request)
    }
}

/** Tries a failed call again while the request has retries left (maxRetries, counted in retries). */
object RetryInterceptor {
    @JvmField
    val retryInterceptor = Interceptor { chain ->
        val owner = chain.request().tag() as? EngineRequest
        var response: Response? = null
        var failure: IOException? = null
        while (true) {
            try {
                response?.close()
                response = chain.proceed(chain.request())
                failure = null
                if (response.isSuccessful || owner == null || owner.retries >= owner.maxRetries) break
            } catch (e: IOException) {
                failure = e
                if (owner == null || owner.retries >= owner.maxRetries) break
            }
            owner.retries++
        }
        failure?.let { throw it }
        response!!
    }
}

/** Reports the bytes of a request's body going up and of its response coming down to its ProgressHandler. */
object ProgressInterceptor {
    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val handler = (request.tag() as? EngineRequest)?.progressHandler
        if (handler == null) {
            chain.proceed(request)
        } else {
            val body = request.body()
            val sent = if (body == null) request else request.newBuilder().method(request.method(), ProgressRequestBody(body, handler)).build()
            val response = chain.proceed(sent)
            response.body()?.let { response.newBuilder().body(ProgressResponseBody(it, handler, 0)).build() } ?: response
        }
    }
}
