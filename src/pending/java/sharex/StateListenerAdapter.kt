package sharex

class StateListenerAdapter(
    private val listener: ((StateMachine.Flags, StateMachine.Level, StateMachine.Level) -> Unit)?,
    private val task: Task,
    private val state: Int
) : (StateMachine.Flags, StateMachine.Level, StateMachine.Level) -> Unit {

    /**
     * Finishes the task by serial first, then forwards to the wrapped listener if there is one.
     */
    override fun invoke(event: StateMachine.Flags, oldState: StateMachine.Level, newState: StateMachine.Level) {
        // 去除
        TaskManager.finishTask(task.getSerial())
        listener?.invoke(event, oldState, newState)
    }
}
