/*
 * Wraps an OkHttp request body so the bytes it writes pass through a progress sink tied to a
 * handler, while length and media type come unchanged from the wrapped body.
 */
package sharex

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import okio.Sink

internal class ProgressRequestBody(
    private val requestBody: RequestBody,
    internal val progressCall: ProgressHandler
) : RequestBody() {

    private var bufferedSink: BufferedSink? = null

    internal fun createProgressSink(sink: BufferedSink): Sink {
        return ProgressSink(this, sink, sink)
    }

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink?) {
        if (sink != null) {
            // Each call writes through a progress sink on the sink it is given, as on a retry.
            bufferedSink = Okio.buffer(createProgressSink(sink))
            bufferedSink?.let {
                requestBody.writeTo(it)
                // Flushing pushes any bytes still held in the buffer through the progress sink to
                // the given sink before writeTo returns.
                it.flush()
            }
        }
    }

}
