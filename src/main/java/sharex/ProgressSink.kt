package sharex

import kotlin.math.min
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/** Counts the bytes of a request body as they are written and reports the share sent. */
internal class ProgressSink(private val progressBody: ProgressRequestBody, private val originalSink: Sink, delegate: Sink) : ForwardingSink(delegate) {
    private var bytesWritten = 0L

    override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        bytesWritten += byteCount
        val total = progressBody.contentLength()
        if (total > 0) {
            progressBody.progressCall.onProgress(min(100L, bytesWritten * 100 / total).toInt(), bytesWritten)
        }
    }
}
