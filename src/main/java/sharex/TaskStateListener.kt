package sharex

/**
 * The executor's view of a task: shouldSkip tells a task not to run, finish finishes it, and a
 * cancel that stops a task before its run finishes it the same way.
 */
interface TaskStateListener : IntStore {
    fun onCancelled(id: Int) {
        finish(id)
    }
}
