/*
 * Each call returns the application context of the held context, or null when none was held.
 */
package sharex

import android.content.Context

class AppContextProvider(
    private val context: Context?
) : Function0<Context?> {
    override fun invoke()= context?.applicationContext
}
