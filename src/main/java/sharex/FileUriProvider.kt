package sharex

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

/** Content Uris of the plug-in's file provider, authority "<package>.FILE_PROVIDER". */
class FileUriProvider(private val context: Context) {
    fun getUriForFile(file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".FILE_PROVIDER", file)
}

/** A Uri another app may open for a file: the file provider's from Android N on, a file Uri before. */
object UriResolver {
    @JvmStatic
    fun fromFile(file: File, context: Context, name: String?, contentType: String?): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N) FileUriProvider(context).getUriForFile(file)
        else Uri.fromFile(file)
}
