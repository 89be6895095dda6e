/*
 * Holds one nullable File that callers can read and replace at any time.
 */
package sharex

import java.io.File

class FileHolder(
    private var file: File? = null
) {
    fun getFile(): File? {
        return file
    }

    fun setFile(file: File?) {
        this.file = file
    }
}
