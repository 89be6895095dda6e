package sharex

internal class RequestCallbacks : TaskStateListener {
    /**
     * A task counts as enabled if its lifecycle exists and is not Hidden, or if transition(5)
     * fails.
     */
    override fun isEnabled(j: Int): Boolean {
        val task = TaskManager.getTask(j)
        // Task state codes are passed as plain ints.
        return (task != null &&
                (task.getLifecycle().let { lifecycle ->
                    lifecycle != null && lifecycle.phase != LifecycleStateTracker.Level.Hidden
                }
                        ||
                        !task.updateState(5)))

    }

    override fun setEnabled(j: Int) {
        // An unknown id does nothing.
        val task = TaskManager.takeTaskFromMap(j)
        task?.let {
            task.updateState(7)

            TaskManager.removeGroupMember(it.getMsgCode(), it.getSerial())

            // A finished group task frees its slot, and the head of its group's queue may start.
            if (it.hasMsgCode()) {
                TaskManager.removeAloneMember(it.getMsgCode(), it.getSerial())
                TaskManager.removeFromQueue(task)
            }
        }
    }

}
