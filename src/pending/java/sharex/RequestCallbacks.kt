package sharex

internal class RequestCallbacks : IntStore {
    /**
     * A task counts as enabled if its lifecycle exists and is not Hidden, or if transition(5)
     * fails.
     */
    override fun isEnabled(j: Int): Boolean {
        val task = TaskManager.getTask(j)
        // Task state codes are passed as plain ints.
        return (task != null &&
                (task.lifecycle.let { lifecycle ->
                    lifecycle != null && lifecycle.getPhase() != LifecycleStateTracker.Level.Hidden
                }
                        ||
                        !task.transition(5)))

    }

    override fun setEnabled(j: Int) {
        // An unknown id does nothing.
        val task = TaskManager.removeTask(j)
        task?.let {
            task.transition(7)

            TaskManager.addGroupMember(it.retryCount, it.serial)

            // Tasks with retries left are checked again and submitted once more.
            if (it.hasRetries()) {
                TaskManager.addAloneMember(it.retryCount, it.serial)
                TaskManager.rejectInvalidTask(task)
                TaskManager.submitTask(task)
            }
        }
    }

}
