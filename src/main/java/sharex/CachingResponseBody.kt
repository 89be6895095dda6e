package sharex

import android.graphics.BitmapFactory
import java.io.OutputStream
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * A response body whose bytes are copied into a disk cache editor as they are read; the editor is
 * committed once the body has been read to its end, which closing it finishes.
 */
class CachingResponseBody(private val body: ResponseBody, private val editor: OutputStream?) : ResponseBody() {
    var options: BitmapFactory.Options? = null
    var exif: ExifInfo? = null
    private var complete = false

    private val teeSource: BufferedSource by lazy {
        Okio.buffer(object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read == -1L) {
                    complete = true
                    editor?.close()
                } else {
                    editor?.let { sink.copyTo(it, sink.size() - read, read) }
                }
                return read
            }
        })
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = teeSource

    override fun close() {
        if (editor != null && !complete) {
            teeSource.readAll(BlackholeSink())
        }
        body.close()
    }
}
