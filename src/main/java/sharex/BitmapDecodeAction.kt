/*
 * Turns a downloaded image response into a CacheEntry and stores it in the shared result
 * reference. Cacheable bodies over the size limit are drained, closed and reloaded from the disk
 * cache at the request's bounds. Other bodies are read into memory and probed for their format,
 * then kept as raw bytes for GIF and WebP or decoded to a scaled bitmap otherwise.
 */
package sharex

import android.graphics.BitmapFactory
import kotlin.jvm.internal.Ref
import okhttp3.Response
import okhttp3.internal.Util

class BitmapDecodeAction(
    private val config: EngineRequest,
    private val body: CachingResponseBody,
    private val target: BitmapLoader.ResultHolder,
    private val response: Response,
    private val result: Ref.ObjectRef<CacheEntry?>,
    private val request: BitmapLoader.BitmapRequestParams
) : () -> Unit {
    public override operator fun invoke() {
        if (this.config.isCacheable) {
            // Bodies over 5 MB are streamed out and decoded from the disk cache instead of from memory
            if (this.body.contentLength() > 5242880) {
                // The whole source is read into a sink that discards it, so the body is fully
                // consumed before it is closed and the disk cache is flushed for loadFromDisk.
                this.body.source().readAll(BlackholeSink())
                Util.closeQuietly(this.body)
                BitmapLoader.getDiskCache().flush()
                this.result.element = BitmapLoader.loadFromDisk(this.request.defaultCacheUrl, this.request.maxWidth, this.request.maxHeight, this.config)
                return
            }
        }
        val bytes: ByteArray = this.body.bytes()
        val options = BitmapFactory.Options()
        var contentType: String? = null
        // Only the bounds are read here, filling options with the MIME type and dimensions that
        // the format check and computeTargetSize use.
        BitmapDecoder.readImageBounds(null, bytes, options)
        val mimeType: String? = options.outMimeType
        if (BitmapDecoder.isGifMimeType(mimeType)
            || BitmapDecoder.isWebpMimeType(options.outMimeType)
        ) {
            this.result.element = CacheEntry.fromBytes(bytes)
            return
        }
        val targetSize =
            BitmapDecoder.computeTargetSize(
                options,
                null,
                this.request.maxWidth,
                this.request.maxHeight,
                this.config
            )
        val mediaType = this.body.contentType()
        if (mediaType != null) {
            contentType = mediaType.toString()
        }
        val decodeBitmap = BitmapDecoder.decodeBitmap(
            null,
            bytes,
            targetSize,
            this.config,
            options,
            contentType,
            null
        )
        // A null decode leaves result unchanged.
        if (decodeBitmap != null) {
            this.result.element = CacheEntry.fromBitmap(decodeBitmap)
        }
    }
}
