package sharex

/**
 * A callback that runs where it was bound: execute keeps its arguments as pending and hands the
 * action to its executor (ActionExecutors), or runs it at once when none is bound.
 */
abstract class Action : Runnable {
    @Volatile
    var executor: ((Runnable) -> Unit)? = null

    @Volatile
    private var pending: Array<out Any>? = null

    fun isPending(): Boolean = pending != null

    /** Called with a result; override deliver to receive it. */
    open fun execute(vararg obj: Any) {
        pending = obj
        executor?.invoke(this) ?: run()
    }

    override fun run() {
        val args = pending ?: return
        pending = null
        deliver(*args)
    }

    open fun deliver(vararg obj: Any) {}
}
