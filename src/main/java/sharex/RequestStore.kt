/*
 * Keeps per-request values in a lazily created map keyed by int ids, along with a listener task,
 * and uses the firstId slot to collect stack traces in debug mode. The map is created once under a
 * lock, and each read or write locks the map itself.
 */
package sharex

import android.util.Log
import android.util.SparseArray

internal class RequestStore {
    /**
     * Each store takes fresh ids from the shared TrackedRequest counter, so its slots differ from
     * those of every other store.
     */
    private val firstId = TrackedRequest.nextId()

    private val secondId = TrackedRequest.nextId()

    private var listener: Task? = null

    private var requestLists: SparseArray<ArrayList<TrackedRequest<*, *>>> = SparseArray()

    private val keys = ArrayList<Int>()

    private val children: SparseArray<RequestStore> = SparseArray()

    fun getCache(): HashMap<Int, Any> {
        val map = this.cache
        // The volatile field is read once without the lock and again inside it, so only one map is
        // ever installed.
        return map ?: synchronized(this) {
            val map2 = this.cache
            map2 ?: HashMap<Int, Any>().let {
                this.cache = it
                it
            }
        }
    }

    @Volatile
    private var cache: HashMap<Int, Any>? = null

    fun addStackTrace(stack: String) {
        getValue<ArrayList<String>>(firstId)?.add(stack)
            ?: putValue(firstId, ArrayList<String>().apply {
                add(stack)
            })
    }

    fun logStackTrace() {
        if (BitmapLoader.Debug.getDebugMode()) {addStackTrace(Log.getStackTraceString(Throwable())) }
    }

    fun setListener(listener: Task?) {
        this.listener = listener
    }

    fun getListener(): Task? { return listener }

    // Reads only an already created cache; a missing cache yields null.
    @Suppress("UNCHECKED_CAST")
    fun <V> getValue(i: Int): V? = cache?.let { map ->
        synchronized(map) {
            map[i] as? V
        }
    }

    fun <V : Any> putValue(i: Int, o: V) {
        val map = getCache()
        synchronized(map) {
            map[i] = o
        }
    }
}
