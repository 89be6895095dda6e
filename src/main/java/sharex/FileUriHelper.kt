/*
 * Builds a Uri for a file path by passing the File, its name and the content type to
 * UriResolver.fromFile.
 */
package sharex

import android.content.Context
import android.net.Uri
import java.io.File

object FileUriHelper {

        fun getFileUri(context: Context, filePath: String, contentType: String?): Uri {
            val file = File(filePath)
            val name = file.getName()
            return UriResolver.fromFile(file, context, name, contentType)
        }

    }
