/*
 * Wraps a lifecycle phase listener for one task. On every phase change it first tells TaskManager
 * to finish that task by its serial, and then it hands the event to the wrapped listener, if there
 * is one.
 */
package sharex

class StateListenerAdapter(
    private val listener: ((LifecycleStateTracker.Flags, LifecycleStateTracker.Level, LifecycleStateTracker.Level) -> Unit)?,
    private val task: Task,
    private val state: Int
) : (LifecycleStateTracker.Flags, LifecycleStateTracker.Level, LifecycleStateTracker.Level) -> Unit {

    override fun invoke(event: LifecycleStateTracker.Flags, oldState: LifecycleStateTracker.Level, newState: LifecycleStateTracker.Level) {
        // 去除
        TaskManager.finishTask(task.getSerial())
        listener?.invoke(event, oldState, newState)
    }
}
