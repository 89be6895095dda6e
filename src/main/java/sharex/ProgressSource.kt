/*
 * Forwards each read from the response source, then reports a percentage and the bytes seen so far
 * to the response body's progress handler.
 */
package sharex

import java.io.IOException
import kotlin.math.min
import kotlin.math.roundToInt
import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class ProgressSource(private val progressBody: ProgressResponseBody, private val originalSource: Source, delegate: Source) : ForwardingSource(delegate) {

    private var bytesRead = 0L

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        val current = super.read(sink, byteCount)
        // End of stream (-1) adds nothing to the count.
        bytesRead += if (current != -1L) current else 0L
        if (progressBody.contentLength() > 0) {
            // For example, 50 bytes read, 50 initial and a length of 150 give 100*100/200 = 50.
            // Long division truncates before rounding, and the result is clamped to 0..100.
            val progress = ((bytesRead + progressBody.initialBytes) * 100 / (progressBody.contentLength() + progressBody.initialBytes))
            progressBody.progressCall.onProgress(Math.max(0, min(100, progress.toFloat().roundToInt())),
                    bytesRead + progressBody.initialBytes)
        }
        return current
    }

}
