package sharex

/**
 * Adapts a Runnable to the Kotlin function the task builder takes.
 */
class RunnableFunction(private val runnable: Runnable) : () -> Unit {
    override fun invoke() {
        runnable.run()
    }
}

typealias AsyncRunnableFunction = RunnableFunction

typealias IdleRunnableFunction = RunnableFunction
