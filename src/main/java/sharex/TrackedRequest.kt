/*
 * Hands out ids from one shared atomic counter: the first call returns 1, then 2, and so on.
 */
package sharex

import java.util.concurrent.atomic.AtomicInteger

open class TrackedRequest<T, R> : Action(),
        Identifiable<TrackedRequest<in T, R>> {

    companion object {
        fun nextId(): Int {
            return idCounter.incrementAndGet()
        }

        private val idCounter = AtomicInteger(0)
    }

}
