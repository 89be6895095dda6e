/*
 * Checks whether a package is installed by asking the PackageManager for that package's info. A
 * null context, a null name, a missing manager or any exception all give false.
 */
package sharex

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PackageChecker {

    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        var packageName = packageName
        val context: Context = context ?: return false
        packageName = packageName ?: return false
        var packageInfo: PackageInfo? = null
        try {
            val packageManager: PackageManager = context.getPackageManager() ?: return false
            // getPackageInfo throws NameNotFoundException for an unknown package, and the catch
            // turns that into false.
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            return false
        }
        return packageInfo != null
    }

    open class ResultCallback {
        open fun onResult(results: Map<String, Boolean>?) {
            throw NullPointerException()
        }
    }
}
