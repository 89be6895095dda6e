package sharex

internal class RequestCallbacks : TaskStateListener {
    /**
     * A task is skipped if its lifecycle exists and is not Active, or if transition(5)
     * fails.
     */
    override fun shouldSkip(id: Int): Boolean {
        val task = TaskManager.getTask(id)
        // Task state codes are passed as plain ints.
        return (task != null &&
                (task.getLifecycle().let { lifecycle ->
                    lifecycle != null && lifecycle.phase != LifecycleStateTracker.Level.Active
                }
                        ||
                        !task.updateState(5)))

    }

    override fun finish(id: Int) {
        // An unknown id does nothing.
        val task = TaskManager.takeTaskFromMap(id)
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
