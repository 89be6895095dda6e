package sharex

import okio.Buffer
import okio.Sink
import okio.Timeout

/** Takes every byte written and keeps none. */
class BlackholeSink : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        source.skip(byteCount)
    }

    override fun flush() {}

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() {}
}
