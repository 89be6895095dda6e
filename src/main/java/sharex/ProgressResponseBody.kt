/*
 * Wraps an OkHttp response body so its reads pass through a ProgressSource, which reports to the
 * handler with initialBytes added, while length and media type come from the wrapped body.
 */
package sharex

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio
import okio.Source

internal class ProgressResponseBody(private val responseBody: ResponseBody, internal val progressCall: ProgressHandler, internal val initialBytes: Long) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    internal fun wrapSource(source: Source): Source {
        return ProgressSource(this, source, source)
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        // The wrapped source is created once and then reused, so repeated source() calls share one
        // buffer and one byte count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()))
        }
        return bufferedSource!!
    }
}
