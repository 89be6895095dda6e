package sharex

import kotlin.reflect.KProperty

/** A property delegate that takes its first value from factory and may be set later. */
class LazyHolder<T>(private val factory: () -> T) {
    private var initialized = false
    private var value: T? = null

    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!initialized) {
            value = factory()
            initialized = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    @Synchronized
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        initialized = true
    }
}
