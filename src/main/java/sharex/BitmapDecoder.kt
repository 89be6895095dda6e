/*
 * Decodes images into Bitmaps: it sniffs mime types from file names or leading bytes, reads EXIF
 * orientation, picks target sizes and sample rates, and scales or center-crops the result. The
 * decode path first runs readImageBounds, which fills a BitmapFactory.Options with dimensions and
 * mime type. computeTargetSize then combines those with the EXIF rotation and the request bounds
 * into a target size and sets inSampleSize on the same options. Finally decodeBitmap decodes with
 * those options and applies scale, crop, mirror and rotation in one createBitmap call. The shared
 * Options instance carries state between the steps, so they run in that order on one object.
 */
package sharex

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.sysatro.frame.FrameSequence
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object BitmapDecoder {

  /**
   * Group 1 is the whole backslash-u escape and group 2 its four hex digits, the same form
   * escapeUnicode writes.
   */
  @JvmField
  val unicodeEscapePattern: Pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))")
  /**
   * Built on first access and then reused for the life of the process.
   */
  val userAgent: String by lazy { userAgentFactory() }

  /** The system's user agent, with characters a header can't carry escaped. */
  private fun userAgentFactory(): String = escapeUnicode(System.getProperty("http.agent") ?: "sharex")

  /**
   * Catches any Throwable from close, errors included, so cleanup never replaces an exception
   * already propagating in the caller.
   */
  fun closeQuietly(closeable: Closeable?) {
    if (closeable == null) return
    try {
      closeable.close()
    } catch (e: Throwable) {
    }
  }

  // A defined mime type only replaces a decoded PNG type, and only when it is not PNG itself.
  fun resolveConfig(
    decodeMimeType: String?,
    definedMimeType: String?,
    defaultConfig: Bitmap.Config,
  ): Bitmap.Config {
    // Example: decoded "image/png" with defined "image/jpeg" resolves to jpeg and so to RGB_565;
    // decoded "image/gif" ignores the defined type.
    val mimeType = when {
      definedMimeType != null && decodeMimeType == MIME_PNG && definedMimeType != MIME_PNG -> definedMimeType
      else -> decodeMimeType
    }
    // RGB_565 stores no alpha and uses half the memory of ARGB_8888, which suits JPEG; PNG keeps
    // ARGB_8888 so transparency survives.
    return when (mimeType) {
      MIME_PNG -> Bitmap.Config.ARGB_8888
      MIME_JPEG, MIME_JPG -> Bitmap.Config.RGB_565
      else -> defaultConfig
    }
  }

  fun scaleBitmap(
    tempBitmap: Bitmap,
    w: Int,
    h: Int,
    request: EngineRequest,
  ): Bitmap {
    // The width call passes (w, h, width, height) and the height call swaps each pair, so one
    // helper serves both axes.
    val targetWidth = if (request.immediate && w > 0) w else calculateTargetDimension(
      w, h, tempBitmap.width, tempBitmap.height
    )
    val targetHeight = if (request.immediate && h > 0) h else calculateTargetDimension(
      h, w, tempBitmap.height, tempBitmap.width
    )
    // Immediate mode crops to exactly the target; otherwise the bitmap is only ever shrunk, and
    // one already inside the bounds is returned as the same instance.
    val bitmap: Bitmap? = if (request.immediate) {
      cropCenter(tempBitmap, targetWidth, targetHeight, true)
    } else if (tempBitmap.width > targetWidth || tempBitmap.height > targetHeight) {
      Bitmap.createScaledBitmap(tempBitmap, targetWidth, targetHeight, true)
    } else null
    return bitmap ?: tempBitmap
  }

  fun cropCenter(
    src: Bitmap,
    targetW: Int,
    targetH: Int,
    filter: Boolean,
  ): Bitmap {
    val matrix = Matrix()
    val w = src.width
    val h = src.height
    var cropW = 0f
    var cropH = 0f
    // The larger ratio makes the scaled image cover both target sides. Example: 400x200 to 100x100
    // gives scale 0.5, cropW 200, cropH 0, so the 200x200 window from x=100 shrinks to 100x100.
    if (w != targetW || h != targetH) {
      val scale = max(targetW / w.toFloat(), targetH / h.toFloat())
      cropW = w - targetW / scale
      cropH = h - targetH / scale
      // Capping at 1 means the matrix never enlarges; for a target bigger than the source the
      // result keeps source resolution and ends up smaller than the target.
      matrix.setScale(min(1f, scale), min(1f, scale))
    }
    // Half the cropped amount on each side centers the window.
    val x = (cropW / 2f).toInt()
    val y = (cropH / 2f).toInt()
    val newWidth = (w - cropW).roundToInt()
    val newHeight = (h - cropH).roundToInt()
    return Bitmap.createBitmap(src, x, y, newWidth, newHeight, matrix, filter)
  }

  fun decodeAnimatedStream(
    inputStream: InputStream,
    w: Int,
    h: Int,
    boxRequest: EngineRequest,
  ): Bitmap {
    val decoder = FrameSequence.a(inputStream)
    return decodeFrames(decoder)
  }

  fun decodeFrames(decoder: FrameSequence): Bitmap {
    decoder.a()
    throw NullPointerException()
  }

  fun decodeAnimatedBytes(
    bytes: ByteArray,
    w: Int,
    h: Int,
    boxRequest: EngineRequest,
  ): Bitmap {
    val decoder = FrameSequence.a(bytes)
    return decodeFrames(decoder)
  }

  fun getMimeType(file: File): String {
    var fileName: String? = null
    if (file.exists() && !file.isDirectory) {
      fileName = file.name
    }
    return getMimeTypeFromName(fileName)
  }

  fun detectStreamMimeType(inputStream: InputStream?): String? {
    if (inputStream == null) return null
    // A single read may fill fewer than 30 bytes; the unfilled tail stays zero. The bytes read are
    // consumed from the stream.
    val buff = ByteArray(30)
    inputStream.read(buff)
    return detectMimeType(buff)
  }

  fun escapeUnicode(input: String): String {
    val b = StringBuilder()
    for (i in input.indices) {
      val c = input[i]
      // Control characters other than tab, and every character from 127 up, become a backslash-u
      // escape with four lowercase hex digits; e.g. 'é' (233) becomes the escape ending in 00e9.
      if (c.code <= 31 && c != '\t' || c.code >= 127) b.append("\\u").append(String.format("%04x", c.code))
      else b.append(c)
    }
    return b.toString()
  }

  /**
   * Only GIF and WebP are recognized; any other content yields null.
   */
  fun detectMimeType(bytes: ByteArray?): String? = when {
    isGif(bytes) -> MIME_GIF
    isWebp(bytes) -> MIME_WEBP
    else -> null
  }

  fun getExifOrientation(exif: ExifInterface): ExifOrientation {
    var degree = 0
    var isFlip = false
    // A missing tag reads as ORIENTATION_NORMAL, and unlisted values leave 0 degrees and no
    // mirror. Mirrored cases pair a horizontal mirror with a rotation, e.g. TRANSPOSE is mirror
    // plus 270.
    when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
      ExifInterface.ORIENTATION_NORMAL -> degree = 0
      ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
      ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
      ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
      ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> isFlip = true
      ExifInterface.ORIENTATION_TRANSPOSE -> run {
        degree = 270
        isFlip = true
      }
      ExifInterface.ORIENTATION_FLIP_VERTICAL -> run {
        degree = 180
        isFlip = true
      }
      ExifInterface.ORIENTATION_TRANSVERSE -> run {
        degree = 90
        isFlip = true
      }
    }
    return ExifOrientation(degree, isFlip)
  }

  fun readImageBounds(
    inputStream: InputStream? = null,
    bytes: ByteArray? = null,
    options: BitmapFactory.Options,
  ) {
    if (inputStream == null && bytes == null) throw IllegalArgumentException(
      "inputStream and bytes can not empty at the same time"
    )
    // In bounds-only mode BitmapFactory fills outWidth, outHeight and outMimeType without
    // allocating pixels; the flag is cleared at the end so the options can decode.
    options.inJustDecodeBounds = true
    if (inputStream != null) {
      BitmapFactory.decodeStream(inputStream, null, options)
    } else if (bytes != null) {
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
      // Only the byte-array path falls back to signature sniffing when the platform reports no
      // type.
      if (options.outMimeType.isNullOrEmpty()) {
        val optionsMimeType = detectMimeType(bytes)
        if (optionsMimeType != null) options.outMimeType = optionsMimeType
      }
    }
    options.inJustDecodeBounds = false
  }

  fun computeTargetSize(
    opts: BitmapFactory.Options,
    exifOrientation: ExifOrientation? = null,
    w: Int,
    h: Int,
    boxRequest: EngineRequest,
  ): IntArray {
    // At 90 or 270 degrees the stored image is sideways, so source sides swap before fitting the
    // requested bounds. The result is swapped back so it matches the unrotated decoded bitmap,
    // which decodeBitmap rotates later.
    val flipSize = (exifOrientation != null && exifOrientation.rotation % 180 != 0)
    var srcW: Int = if (flipSize) opts.outHeight else opts.outWidth
    var srcH: Int = if (flipSize) opts.outWidth else opts.outHeight
    opts.inJustDecodeBounds = false
    var targetWidth = if ((boxRequest.immediate) && w > 0) w else calculateTargetDimension(
      w, h, srcW, srcH
    )
    var targetHeight = if ((boxRequest.immediate) && h > 0) h else calculateTargetDimension(
      h, w, srcH, srcW
    )
    // Source and target are both in display orientation here, and the sample size uses the smaller
    // ratio, so the swap does not change it.
    val inSampleSize = calculateInSampleSize(
      srcW, srcH, targetWidth, targetHeight
    )
    opts.inSampleSize = inSampleSize
    return if (flipSize) intArrayOf(targetHeight, targetWidth) else intArrayOf(
      targetWidth, targetHeight
    )
  }

  fun decodeBitmap(
    inputStream: InputStream? = null,
    bytes: ByteArray? = null,
    targetSize: IntArray,
    request: EngineRequest,
    options: BitmapFactory.Options,
    mimeType: String? = null,
    exif: ExifOrientation? = null,
  ): Bitmap? {
    if (inputStream == null && bytes == null) throw IllegalArgumentException(
      "inputStream and bytes can not empty at the same time"
    )
    // An explicit decodeConfig on the request wins; otherwise the mime types choose, with the
    // options' current preferred config as fallback.
    var config = request.decodeConfig ?: resolveConfig(
      options.outMimeType, mimeType, options.inPreferredConfig
    )
    options.inPreferredConfig = config
    options.inJustDecodeBounds = false
    val bitmap: Bitmap? = if (inputStream != null) {
      BitmapFactory.decodeStream(inputStream, null, options)
    } else if (bytes != null) {
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    } else null
    return if (bitmap != null) {
      val matrix = Matrix()
      val cropW = bitmap.width
      val cropH = bitmap.height
      var w = targetSize[0]
      var h = targetSize[1]
      val scaleX = w / cropW.toFloat()
      val scaleY = h / cropH.toFloat()
      var cropX = 0f
      var cropY = 0f
      // Immediate mode center-crops like cropCenter; otherwise each axis scales separately toward
      // the target. Scales are capped at 1, so the bitmap is only shrunk.
      if (cropW != w || cropH != h) {
        if (request.immediate) {
          val scale = max(scaleX, scaleY)
          // cropX and cropY are in decoded pixels; e.g. 1000x500 decoded to a 200x200 target gives
          // scale 0.4, cropX 500, cropY 0.
          cropW.let { cropX = it - w / scale }
          cropH.let { cropY = it - h / scale }
          matrix.setScale(min(1f, scale), min(1f, scale))
        } else {
          matrix.setScale(min(1f, scaleX), min(1f, scaleY))
        }
      }
      // The mirror is applied after scaling and before rotation, matching the mirror-then-rotate
      // reading of the EXIF cases.
      if (exif != null) {
        if (exif.isFlip) {
          matrix.postScale(-1f, 1f)
        }
        if (exif.rotation != 0) {
          matrix.postRotate(exif.rotation.toFloat())
        }
      }
      val newWidth = (cropW - cropX).roundToInt()
      val newHeight = (cropH - cropY).roundToInt()
      val newBitmap = Bitmap.createBitmap(
        bitmap, (cropX / 2f).toInt(), (cropY / 2f).toInt(), newWidth, newHeight, matrix, true
      )
      // createBitmap can return its source when nothing changes, so the decoded bitmap is recycled
      // only when a new one was made.
      if (bitmap != newBitmap) bitmap.recycle()
      newBitmap
    } else null
  }

  fun readExif(inputStream: InputStream): ExifInterface? {
    // The stream constructor needs API 24; earlier versions get null, and any read failure also
    // gives null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return try {
        ExifInterface(inputStream)
      } catch (e: Throwable) {
        null
      }
    }
    return null
  }

  // Fills in a missing target side from the source aspect ratio and fits the target inside the other bound.
  fun calculateTargetDimension(
    target: Int,
    otherTarget: Int,
    source: Int,
    otherSource: Int,
  ): Int {
    // Examples: target 0 with otherTarget 300 on an 800x600 source gives 800*(300/600)=400; target
    // 500 with otherTarget 300 gives 500*0.75=375>300, so 300/0.75=400.
    val noTargetD = target == 0 && otherTarget == 0
    if (noTargetD) return source
    if (target == 0) return (source * (otherTarget / otherSource.toDouble())).toInt()
    if (otherTarget == 0) return target
    val ands = (otherSource / source.toDouble())
    var finalD = target
    if (finalD * ands > otherTarget) finalD = (otherTarget / ands).toInt()
    return finalD
  }

  fun calculateInSampleSize(
    width: Int,
    height: Int,
    reqWidth: Int,
    reqHeight: Int,
  ): Int {
    val dx = width / reqWidth.toDouble() // source / target
    val dy = height / reqHeight.toDouble() // source / target
    // Example: 4000x3000 to 1000x600 gives ratios 4 and 5, min 4, so doubling stops at 4. The
    // largest power of two within the smaller ratio keeps both decoded sides at least the target,
    // and the result is at least 1.
    val diff = min(dx, dy)
    var inSampleSize = 1f
    while (inSampleSize * 2 <= diff) inSampleSize *= 2
    return inSampleSize.toInt()
  }

  fun getMimeTypeFromName(name: String?): String {
    val extension = getExtension(name) ?: return "file/*"
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
      ?: if (extension.lowercase(Locale.getDefault()) == "webp") MIME_WEBP else null
    return if (mimeType.isNullOrEmpty()) "file/*" else mimeType
  }

  /**
   * Compares the first three bytes with fixed header values; null or shorter input is false.
   */
  fun isGif(bytes: ByteArray?): Boolean =
    bytes != null && bytes.size >= 3 && bytes[0] == 71.toByte() && bytes[1] == 73.toByte() && bytes[2] == 70.toByte()

  // Start offset of an HTTP "bytes=start-end" range value, 0 when it can't be read.
  fun parseRangeStart(range: String?): Long {
    // "bytes=1024-2047" gives 1024; "bytes=-500" splits to an empty first part, toLong throws and
    // 0 is returned, as it is for non-numeric starts.
    val value = range?.takeIf { !TextUtils.isEmpty(it) }?.takeIf { it.startsWith("bytes=") } ?: return 0L
    val parts = value.substring(6).split(Regex("-"), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
    if (parts.isNotEmpty()) {
      return try {
        parts[0].toLong()
      } catch (e: Exception) {
        0L
      }
    }
    return 0L
  }

  // Matches the WebP signature: a RIFF container carrying a WEBPVP chunk.
  fun isWebp(bytes: ByteArray?): Boolean {
    var isWebp = false
    // At least 14 bytes are required; bytes 4 to 7 are not checked.
    if (bytes != null && bytes.size >= 14 && bytes[0] == 82.toByte() && bytes[1] == 73.toByte()) {
      if (bytes[2] == 70.toByte() && bytes[3] == 70.toByte() && bytes[8] == 87.toByte() &&
        bytes[9] == 69.toByte() && bytes[10] == 66.toByte()
      ) {
        if (bytes[11] == 80.toByte() && bytes[12] == 86.toByte() && bytes[13] == 80.toByte()) {
          isWebp = true
        }
      }
    }
    return isWebp
  }

  fun getExtension(name: String?): String? {
    var extension: String? = null
    // "photo.JPG" gives "jpg", "a.tar.gz" gives "gz", ".png" gives "png"; no dot or a trailing dot
    // gives null.
    if (!name.isNullOrEmpty() && !name.endsWith(".")) {
      val dotIndex = name.lastIndexOf(".")
      if (dotIndex != -1) {
        extension = name.substring(dotIndex + 1).lowercase(Locale.US)
      }
    }
    return extension
  }

  /**
   * Exact, case-sensitive comparison.
   */
  fun isGifMimeType(mimeType: String?): Boolean = MIME_GIF == mimeType

  fun isWebpMimeType(mimeType: String?): Boolean = MIME_WEBP == mimeType

  fun md5Hex(s: String): String {
    try {
      // The string is encoded as UTF-8 before hashing; either checked exception is rethrown as an
      // unchecked AssertionError.
      val digest = MessageDigest.getInstance("MD5")
      val md5bytes = digest.digest(s.toByteArray(Charset.forName("UTF-8")))
      return ByteString.of(*md5bytes).hex()
    } catch (e: NoSuchAlgorithmException) {
      throw AssertionError(e)
    } catch (e: UnsupportedEncodingException) {
      throw AssertionError(e)
    }
  }

  fun readExifFromPath(path: String): ExifInterface? {
    return try {
      // Any failure, a missing file included, returns null instead of throwing.
      ExifInterface(path)
    } catch (e: Throwable) {
      null
    }
  }

  private const val MIME_PNG = "image/png"
  private const val MIME_WEBP = "image/webp"
  private const val MIME_GIF = "image/gif"
  private const val MIME_JPEG = "image/jpeg"
  /**
   * resolveConfig accepts this alias alongside "image/jpeg".
   */
  private const val MIME_JPG = "image/jpg"
}
