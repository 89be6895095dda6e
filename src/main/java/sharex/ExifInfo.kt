package sharex

/** How an image must be turned to stand upright: degrees clockwise, and a mirror flip. */
data class ExifInfo(val rotation: Int, val isFlip: Boolean)

typealias ExifOrientation = ExifInfo
