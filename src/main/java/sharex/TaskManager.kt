/*
 * Schedules work on a shared background pool. The submit and post methods build a Task with an
 * action or a BackgroundTask, a millisecond delay, a lifecycle tracker and a priority, then pass
 * it to submitTask, which validates it, stores it by serial, applies the msgCode group policy and
 * either posts it to mDelayHandler or calls executeTask. executeTask wraps the work in a
 * PrioritizedFuture and hands it to dispatchNextGroupTask, which starts GROUP tasks up to their
 * thread count and queues the rest per group. Four SparseArray tables hold the shared state, each
 * behind its own lock, and queuesLock is taken before the task-map and alone-member locks.
 * Lifecycle changes come back through onTaskFinished.
 */
package sharex

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

object TaskManager {
    /**
     * Creates non-daemon, normal-priority pool threads whose names carry a prefix unique to each
     * factory, such as Busy-1-3 for the third thread of the first factory made in the process.
     */
    class BusyThreadFactory : ThreadFactory {
        companion object {
            /**
             * Shared by all factories, so each factory gets a different number in its name prefix.
             */
            private val poolCounter = AtomicInteger(1)
        }
        private val group: ThreadGroup
        private val counter = AtomicInteger(1)
        private val namePrefix: String
        init {
            // Reads groupName from the enclosing object, which is already set when executor builds
            // this factory, because object properties initialize in declaration order.
            val tg = ThreadGroup(groupName)
            tg.isDaemon = false
            // The group cap is raised to the maximum, but newThread still sets each thread to
            // normal priority.
            tg.maxPriority = Thread.MAX_PRIORITY
            group = tg
            namePrefix = "Busy-" + poolCounter.getAndIncrement() + "-"
        }
        override fun newThread(r: Runnable): WorkerThread {
            val i = counter.getAndIncrement()
            // The per-factory counter value is both the name suffix and the thread's slot.
            val t = PriorityThread(this, r, i, group, r, namePrefix + i, 0L)
            t.setSlot(i)
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here.
            if (t.isDaemon) t.isDaemon = false
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY)
            return t
        }
    }
    /**
     * Carries per-thread bookkeeping for the pool: a slot number, the priority kind of the current
     * task, an idle flag and a handler. The fields are plain and have no locking of their own.
     */
    open class WorkerThread : Thread {
        private var slot = 0
        private var taskType: Task.Priority? = null
        private var idle = false
        private var handler: OptionHandler? = null
        constructor(group: ThreadGroup, runnable: Runnable, name: String, stackSize: Long) : super(group, runnable, name, stackSize)
        fun getSlot(): Int = slot
        fun setSlot(slot: Int) {
            this.slot = slot
        }
        fun setHandler(handler: OptionHandler?) {
            this.handler = handler
        }
        fun setTaskType(taskType: Task.Priority?) {
            this.taskType = taskType
        }
        fun setIdle(idle: Boolean) {
            this.idle = idle
        }
        fun isIdle(): Boolean = idle
        fun getHandler(): OptionHandler? = handler
        fun getTaskType(): Task.Priority? = taskType
    }
    /** Makes and registers the member set of a group key. */
    class GroupSetFactory(private val groupId: Int) : () -> MutableSet<Int> {
        /**
         * Call only with groupMembersLock held, as addGroupMember does, since this writes
         * groupMembers directly.
         */
        override fun invoke(): MutableSet<Int> = HashSet<Int>().also { groupMembers.put(groupId, it) }
    }
    /** Makes and registers the running-member set of a group key. */
    class AloneSetFactory(private val groupId: Int) : () -> MutableSet<Int> {
        /**
         * Call only with aloneMembersLock held, as addAloneMember does, since this writes
         * aloneMembers directly.
         */
        override fun invoke(): MutableSet<Int> = HashSet<Int>().also { aloneMembers.put(groupId, it) }
    }
    /** Makes and registers the waiting queue of a task's group key. */
    class QueueFactory(private val task: Task) : () -> PriorityBlockingQueue<PrioritizedFuture<*>> {
        /**
         * Keyed by the task's msgCode; callers hold queuesLock.
         */
        override fun invoke() = PriorityBlockingQueue<PrioritizedFuture<*>>().also { queues.put(task.getMsgCode(), it) }
    }
    const val BUSY_TAG = "Busy"
    private var groupName = BUSY_TAG
    private val groupLock: Any = Any()
    /**
     * Built on first use. submitTask posts delayed tasks to it with the Task as the message
     * object, and cancelTaskInterruptible clears them using that same object as the token.
     */
    val mDelayHandler: Handler by lazy { HandlerFactory().invoke() }
    /**
     * All submitted tasks, keyed by serial. Entries stay here after cancellation and are removed
     * only through takeTaskFromMap.
     */
    private val taskMap: SparseArray<Task> = SparseArray()
    private val taskMapLock = ReentrantLock()
    /**
     * Maps a msgCode to the serials of tasks admitted by dispatchPolicy. A key is dropped once its
     * set empties, so a stored set is never empty.
     */
    private val groupMembers: SparseArray<MutableSet<Int>> = SparseArray()
    private val groupMembersLock = ReentrantLock()
    /**
     * Maps a msgCode to the serials of GROUP tasks that tryEnqueueGroupTask let start. Its size is
     * compared with getThreadCount to cap how many run.
     */
    private val aloneMembers: SparseArray<MutableSet<Int>> = SparseArray()
    private val aloneMembersLock = ReentrantLock()
    /**
     * Maps a msgCode to the futures of GROUP tasks waiting for a free place. pollQueuedTask and
     * removeGroupTask drop a queue once it is empty.
     */
    private val queues: SparseArray<PriorityBlockingQueue<PrioritizedFuture<*>>> = SparseArray()
    private val queuesLock = ReentrantLock()
    /**
     * Serves both as the executor's state listener and as the target for every cancellation
     * reported by this object.
     */
    private val discardPolicy: TaskStateListener = RequestCallbacks()

    private val executor: BusyExecutor = run {
        val cores = Runtime.getRuntime().availableProcessors()
        // With 4 processors, cores is 4 and maxCores is max(8, 16) = 16. With 1 processor,
        // maxCores is still 8.
        val maxCores = Math.max(8, cores * 4)
        BusyExecutor(cores, maxCores, 40, TimeUnit.SECONDS, BusyThreadFactory()).also {
            it.setStateListener(discardPolicy)
        }
    }

    /**
     * Submits a plain action at light priority. A non-null context gets a tracker, so the task
     * follows that context's lifecycle. The returned serial can be passed to cancelTask.
     */
    fun submitFunction(delay: Long = 0, context: Context? = null, r: () -> Unit): Int {
        val builder = Task.Builder()
        builder.setAction(r)
        builder.setTimeout(delay, TimeUnit.MILLISECONDS)
        var tracker: LifecycleStateTracker? = null
        if (context != null) {
            tracker = LifecycleStateTracker().also { it.attachContext(context) }
        }
        builder.setLifecycle(tracker)
        builder.useLightPriority()
        return submitTask(builder.build())
    }

    fun postRunnable(r: Runnable): Int {
        return postRunnableDelayed(r, 0)
    }

    /**
     * Runs the runnable through the light-priority path with no lifecycle tracker.
     */
    fun postRunnableDelayed(r: Runnable, delay: Long): Int {
        return submitFunction(delay, null, RunnableFunction(r))
    }

    /**
     * Unlike postRunnable, this goes through submitFunctionIdle and so uses main priority.
     */
    fun postFunction(r: () -> Unit): Int {
        return submitFunctionIdle(0, null, r)
    }

    fun postCallable(r: BackgroundTask<*, *, *>): Int {
        return scheduleCallable(r, 0, null)
    }

    /**
     * Takes the same steps as submitFunction, but the work is a BackgroundTask at medium priority,
     * and executeTask later prefers that BackgroundTask's own future.
     */
    fun scheduleCallable(r: BackgroundTask<*, *, *>, delay: Long = 0, context: Context? = null): Int {
        val builder = Task.Builder()
        builder.setAsyncTask(r)
        builder.setTimeout(delay, TimeUnit.MILLISECONDS)
        var tracker: LifecycleStateTracker? = null
        if (context != null) {
            tracker = LifecycleStateTracker().also { it.attachContext(context) }
        }
        builder.setLifecycle(tracker)
        builder.useMediumPriority()
        return submitTask(builder.build())
    }

    /**
     * Logic-priority variant of submitFunction; submitRunnableAsync and submitRunnableAsyncDelayed
     * wrap a Runnable into this path.
     */
    fun submitFunctionAsync(delay: Long = 0, context: Context? = null, r: () -> Unit): Int {
        val builder = Task.Builder()
        builder.setAction(r)
        builder.setTimeout(delay, TimeUnit.MILLISECONDS)
        var tracker: LifecycleStateTracker? = null
        if (context != null) {
            tracker = LifecycleStateTracker().also { it.attachContext(context) }
        }
        builder.setLifecycle(tracker)
        builder.useLogicPriority()
        return submitTask(builder.build())
    }

    fun submitRunnableAsync(r: Runnable): Int {
        return submitRunnableAsyncDelayed(r, 0)
    }

    fun submitRunnableAsyncDelayed(r: Runnable, delay: Long): Int {
        return submitFunctionAsync(delay, null, AsyncRunnableFunction(r))
    }

    /**
     * Main-priority variant, used by postFunction, submitRunnable and submitRunnableDelayed.
     */
    fun submitFunctionIdle(delay: Long = 0, context: Context? = null, r: () -> Unit): Int {
        val builder = Task.Builder()
        builder.setAction(r)
        builder.setTimeout(delay, TimeUnit.MILLISECONDS)
        var tracker: LifecycleStateTracker? = null
        if (context != null) {
            tracker = LifecycleStateTracker().also { it.attachContext(context) }
        }
        builder.setLifecycle(tracker)
        builder.useMainPriority()
        return submitTask(builder.build())
    }

    fun submitRunnable(r: Runnable): Int {
        return submitRunnableDelayed(r, 0)
    }

    fun submitRunnableDelayed(r: Runnable, delay: Long): Int {
        return submitFunctionIdle(delay, null, IdleRunnableFunction(r))
    }

    fun cancelTask(id: Int) {
        cancelTaskInterruptible(id, true)
    }

    /**
     * Stops a task at whatever point it has reached: its pending delay message, its running or
     * queued future, and its state. The task stays in taskMap and in its group member set.
     */
    fun cancelTaskInterruptible(id: Int, mayInterrupt: Boolean) {
        val task = getTask(id)
        if (task != null) {
            // Drops a delayed start that submitTask posted with this task as the message object.
            mDelayHandler.removeCallbacksAndMessages(task)
            var canceled: Int
            val asyncTask = task.getAsyncTask()
            if (asyncTask != null) {
                asyncTask.cancel(mayInterrupt)
                executor.removeTask(asyncTask.getFutureTask())
            } else {
                val futureTask = task.getFinishAction()
                if (futureTask is PrioritizedFuture<*>) {
                    futureTask.cancel(mayInterrupt)
                    executor.removeTask(futureTask)
                }
            }
            // The old state is read and state 6 is set together under the task's monitor.
            // onCancelled fires only when the old state was below 5, so once a task is at 5 or
            // above, a later cancel reports nothing.
            synchronized(task) {
                canceled = task.getState()
                task.updateState(6)
            }
            if (canceled < 5)
                discardPolicy.onCancelled(id)
        }
    }

    /**
     * Creates the group's set on first use. Adding the same serial twice has no effect, since it
     * is a set.
     */
    fun addGroupMember(groupId: Int, taskId: Int) {
        groupMembersLock.lock()
        try {
            val existing = groupMembers.get(groupId)
            val set = existing ?: GroupSetFactory(groupId).invoke()
            set.add(taskId)
        } finally {
            groupMembersLock.unlock()
        }
    }

    fun putTask(id: Int, task: Task) {
        taskMapLock.lock()
        try {
            taskMap.put(id, task)
        } finally {
            taskMapLock.unlock()
        }
    }

    /**
     * Copies task settings onto the future before it is run or queued. The first of isTracked or
     * isUrgent that holds picks the marker call, and only a task with neither gets setSequence
     * from getId. taskId becomes the serial, which peekQueuedTask and pollQueuedTask use to find
     * the Task again.
     */
    fun applyTaskSettings(futureTask: PrioritizedFuture<*>, task: Task) {
        if (task.isTracked()) {
            futureTask.markUrgent()
        } else if (task.isUrgent()) {
            futureTask.markBackground()
        } else {
            futureTask.setSequence(task.getId().toLong())
        }
        futureTask.setRethrowing(task.isKeepAlive())
        futureTask.threadMode = task.getPriority()
        futureTask.taskId = task.getSerial()
        futureTask.setThreadName(task.getTag())
    }

    /**
     * Applies only to tasks with a msgCode, using it as the group key. Returning true
     * means the new task was cancelled and the caller must stop; otherwise the task is added to
     * the group's members.
     */
    fun dispatchPolicy(task: Task): Boolean {
        if (task.hasMsgCode()) {
            val mode = task.getMode()
            when (mode) {
                Task.ThreadMode.ALONE_LIFE -> {
                    // A stored set is never empty, so any set means an earlier member exists, and
                    // the new task is dropped whatever that member's state.
                    val list = getGroupMembers(task.getMsgCode())
                    if (list != null) {
                        task.updateState(6)
                        discardPolicy.onCancelled(task.getSerial())
                        return true
                    }
                }
                Task.ThreadMode.ALONE_QUEUE -> {
                    val list = getGroupMembers(task.getMsgCode())
                    // The new task is dropped only while some member is still below state 5.
                    // Members missing from taskMap, or at 5 or above, are ignored.
                    if (list != null && list.isNotEmpty()) {
                        // getGroupMembers returns a copy, so this loop runs without
                        // groupMembersLock and can call getTask, which takes taskMapLock.
                        val it = list.iterator()
                        while (it.hasNext()) {
                            val other = getTask(it.next())
                            if (other != null && other.getState() < 5) {
                                task.updateState(6)
                                discardPolicy.onCancelled(task.getSerial())
                                return true
                            }
                        }
                    }
                }
                // Works the other way round: every older member still below state 5 is moved to
                // state 6 and reported, and the new task goes ahead.
                Task.ThreadMode.ALONE_QUEUE_NEW -> {
                    val list = getGroupMembers(task.getMsgCode())
                    if (list != null && list.isNotEmpty()) {
                        val it = list.iterator()
                        while (it.hasNext()) {
                            val other = getTask(it.next())
                            if (other != null && other.getState() < 5) {
                                other.updateState(6)
                                discardPolicy.onCancelled(other.getSerial())
                            }
                        }
                    }
                }
                else -> {}
            }
            // Reached only when the task was not dropped, so a dropped ALONE_LIFE or ALONE_QUEUE
            // task never joins the set.
            addGroupMember(task.getMsgCode(), task.getSerial())
        }
        return false
    }

    /**
     * Counts the running GROUP members for a msgCode; the result is 0 when the group has none.
     */
    fun getAloneCount(groupId: Int): Int {
        aloneMembersLock.lock()
        try {
            val aloneSet = aloneMembers.get(groupId)
            return aloneSet?.size ?: 0
        } finally {
            aloneMembersLock.unlock()
        }
    }

    fun addAloneMember(groupId: Int, taskId: Int) {
        aloneMembersLock.lock()
        try {
            val existing = aloneMembers.get(groupId)
            val set = existing ?: AloneSetFactory(groupId).invoke()
            set.add(taskId)
        } finally {
            aloneMembersLock.unlock()
        }
    }

    /**
     * True only when the current thread's name is exactly Busy-Logic.
     */
    fun isBusyThread(): Boolean {
        val thread = Thread.currentThread()
        return "Busy-Logic" == thread.name
    }

    /**
     * Gate for submitTask. A task with neither a finish action nor a BackgroundTask moves to state
     * 6, then 7, and throws. A task not in state 1 also moves to 6 then 7, and returns true, so it
     * is neither stored nor run. A task in state 1 passes with false.
     */
    fun rejectInvalidTask(task: Task): Boolean {
        if (task.getFinishAction() == null && task.getAsyncTask() == null) {
            task.updateState(6)
            task.updateState(7)
            throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        } else if (task.getState() != 1) {
            task.updateState(6)
            task.updateState(7)
            return true
        }
        return false
    }

    /**
     * False on any thread without a Looper, since myLooper is then null while the main looper is
     * not.
     */
    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * Removes the group key once its set empties, which keeps stored sets non-empty for
     * dispatchPolicy.
     */
    fun removeGroupMember(groupId: Int, taskId: Int): Boolean {
        groupMembersLock.lock()
        try {
            val existing = groupMembers.get(groupId)
            val set = existing ?: return false
            val remove = set.remove(taskId)
            if (set.isEmpty()) {
                groupMembers.remove(groupId)
            }
            return remove
        } finally {
            groupMembersLock.unlock()
        }
    }

    /**
     * Returns a copy, so callers can iterate without the lock and later adds do not affect them.
     * Null means the group has no members.
     */
    fun getGroupMembers(groupId: Int): List<Int>? {
        groupMembersLock.lock()
        try {
            val existing = groupMembers.get(groupId)
            val set = existing ?: return null
            return ArrayList(set)
        } finally {
            groupMembersLock.unlock()
        }
    }

    /**
     * Order matters here. The task is stored before dispatchPolicy runs, so even a dropped task
     * can still be found with getTask, and state 2 is set only after the policy keeps the task. A
     * timeout above 0 posts the task to mDelayHandler for that many milliseconds. A timeout of 0
     * or below calls executeTask at once, provided state 3 can be set. Every path returns the
     * serial.
     */
    fun submitTask(task: Task): Int {
        if (rejectInvalidTask(task)) {
            return task.getSerial()
        }
        putTask(task.getSerial(), task)
        if (dispatchPolicy(task)) {
            return task.getSerial()
        }
        // A false result from updateState ends the submission here, so the task is not scheduled.
        if (!task.updateState(2)) {
            return task.getSerial()
        }
        if (task.getTimeout() > 0L) {
            val message = mDelayHandler.obtainMessage(0, task)
            mDelayHandler.sendMessageDelayed(message, task.getTimeout())
        } else if (task.updateState(3)) {
            executeTask(task)
        }
        return task.getSerial()
    }

    fun getTask(id: Int): Task? {
        taskMapLock.lock()
        try {
            return taskMap.get(id)
        } finally {
            taskMapLock.unlock()
        }
    }

    /**
     * Turns a scheduled task into a future, then starts or queues it. Settings are applied and
     * state 4 is set before dispatchNextGroupTask, so a queued future already carries the values
     * set by applyTaskSettings.
     */
    fun executeTask(task: Task) {
        val life = task.getLifecycle()
        // A tracked task whose phase is not Active is handed to onTaskFinished instead of being
        // run.
        if (life != null && life.phase != LifecycleStateTracker.Level.Active) {
            onTaskFinished(task)
            return
        }
        val asyncTask = task.getAsyncTask()
        var futureTask = asyncTask?.getFutureTask()
        // A BackgroundTask without a future also falls back to the finish action.
        if (asyncTask == null || futureTask == null) {
            val runnable = task.getFinishAction()
            if (runnable != null) {
                // A plain runnable is wrapped once and stored back, so cancel, enqueue and removal
                // all see the same PrioritizedFuture.
                futureTask = runnable as? PrioritizedFuture<*>
                if (futureTask == null) {
                    futureTask = PrioritizedFuture(runnable, null)
                    task.setFinishAction(futureTask)
                }
            }
        }
        if (futureTask != null) {
            applyTaskSettings(futureTask, task)
            if (!task.updateState(4)) {
                return
            }
            dispatchNextGroupTask(task)
        } else {
            throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        }
    }

    fun removeAloneMember(groupId: Int, taskId: Int): Boolean {
        aloneMembersLock.lock()
        try {
            val existing = aloneMembers.get(groupId)
            val set = existing ?: return false
            val remove = set.remove(taskId)
            if (set.isEmpty()) {
                aloneMembers.remove(groupId)
            }
            return remove
        } finally {
            aloneMembersLock.unlock()
        }
    }

    /**
     * Returns the head of the group's waiting queue as a Task, or null when there is no queue, the
     * queue is empty, or the head's serial is no longer in taskMap. It takes queuesLock and then
     * taskMapLock; the lock is reentrant, so callers already holding queuesLock may call it.
     */
    fun peekQueuedTask(groupId: Int): Task? {
        queuesLock.lock()
        try {
            val queue = queues.get(groupId)
            if (queue == null) {
                return null
            }
            val head = queue.peek()
            if (head == null) {
                return null
            }
            return getTask(head.taskId)
        } finally {
            queuesLock.unlock()
        }
    }

    /**
     * For GROUP tasks, getThreadCount() caps how many alone members a group may have. If a queue
     * already exists, the new task goes behind it and only the head may start, which keeps arrival
     * order. With a size of 2 and 2 alone members, the task is queued and null is returned.
     */
    fun tryEnqueueGroupTask(task: Task): Task? {
        // Defaults to the given task, so tasks without a msgCode, or not in GROUP mode, pass
        // straight through.
        var next: Task? = task
        if (task.hasMsgCode() && task.getMode() == Task.ThreadMode.GROUP) {
            // queuesLock is held across the whole check, enqueue, poll and addAloneMember, so two
            // callers cannot both see a free place and overrun the cap. The nested calls take the
            // lock again, which ReentrantLock allows.
            queuesLock.lock()
            try {
                if (peekQueuedTask(task.getMsgCode()) != null) {
                    enqueueGroupTask(task)
                    val head = peekQueuedTask(task.getMsgCode())
                    // The task returned here may be the older head rather than the given task, and
                    // dispatchNextGroupTask then runs that head.
                    next = if (head != null && getAloneCount(head.getMsgCode()) < head.getThreadCount()) {
                        pollQueuedTask(head.getMsgCode())
                    } else {
                        null
                    }
                } else if (getAloneCount(task.getMsgCode()) >= task.getThreadCount()) {
                    enqueueGroupTask(task)
                    next = null
                }
                if (next != null) {
                    // From here on, the admitted task counts toward the group's cap.
                    addAloneMember(next.getMsgCode(), next.getSerial())
                }
            } finally {
                queuesLock.unlock()
            }
        }
        return next
    }

    /**
     * Removes the head and returns it as a Task. The queue is dropped once empty, so a null from
     * peekQueuedTask means there is no backlog. A head whose serial is gone from taskMap is still
     * removed and yields null.
     */
    fun pollQueuedTask(groupId: Int): Task? {
        queuesLock.lock()
        try {
            val queue = queues.get(groupId)
            if (queue == null) {
                return null
            }
            val head = queue.poll()
            if (queue.isEmpty()) {
                queues.remove(groupId)
            }
            if (head == null) {
                return null
            }
            return getTask(head.taskId)
        } finally {
            queuesLock.unlock()
        }
    }

    /**
     * Starts whatever tryEnqueueGroupTask admits; nothing runs when the task was queued instead. A
     * BackgroundTask goes through executeAsyncTask, and otherwise the PrioritizedFuture goes
     * through executeFutureTask.
     */
    fun dispatchNextGroupTask(task: Task) {
        val next = tryEnqueueGroupTask(task)
        if (next != null) {
            val asyncTask = next.getAsyncTask()
            if (asyncTask != null) {
                executor.executeAsyncTask(asyncTask)
                return
            }
            val runnable = next.getFinishAction()
            // A finish action that is not a PrioritizedFuture is not executed here; executeTask
            // wraps it before calling this.
            if (runnable is PrioritizedFuture<*>) {
                executor.executeFutureTask(runnable)
            }
        }
    }

    /**
     * The only removal from taskMap in this object; it returns null when the serial is unknown.
     */
    fun takeTaskFromMap(id: Int): Task? {
        taskMapLock.lock()
        try {
            val task = taskMap.get(id)
            if (task != null) {
                taskMap.remove(id)
                return task
            }
            return null
        } finally {
            taskMapLock.unlock()
        }
    }

    fun enqueueGroupTask(task: Task) {
        queuesLock.lock()
        try {
            // The finish action must already be a PrioritizedFuture, which executeTask ensures
            // before dispatching, otherwise this throws.
            val priorityBlockingQueue = queues.get(task.getMsgCode()) ?: QueueFactory(task).invoke()
            val asyncTask = task.getAsyncTask()
            var futureTask = asyncTask?.getFutureTask()
            if (asyncTask == null || futureTask == null) {
                futureTask = task.getFinishAction() as? PrioritizedFuture<*>
            }
            if (futureTask == null) {
                throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
            }
            // Skips a future that is already waiting, for example when onTaskFinished dispatches a
            // state-4 task again while it is still queued.
            if (!priorityBlockingQueue.contains(futureTask)) {
                priorityBlockingQueue.add(futureTask)
            }
        } finally {
            queuesLock.unlock()
        }
    }

    /**
     * Passes the task with this serial to onTaskFinished; an unknown serial is ignored.
     */
    fun finishTask(id: Int) {
        val task = getTask(id)
        if (task != null) {
            onTaskFinished(task)
        }
    }

    /**
     * Uses the given task only for its group key: the head of that group's queue is taken off and
     * dispatched. That head goes through tryEnqueueGroupTask again, so it starts only if the group
     * is below its cap and no other entry is ahead of it; otherwise it is queued again.
     */
    fun removeFromQueue(task: Task) {
        if (task.hasMsgCode()) {
            val head = pollQueuedTask(task.getMsgCode())
            if (head != null) {
                dispatchNextGroupTask(head)
            }
        }
    }

    /**
     * Takes a GROUP task's waiting future out of its group queue and drops the queue once empty.
     * Returns false for other modes, when the group has no queue, or when the future is not in it.
     */
    fun removeGroupTask(task: Task): Boolean {
        if (!task.hasMsgCode() || task.getMode() != Task.ThreadMode.GROUP) {
            return false
        }
        queuesLock.lock()
        try {
            val queue = queues.get(task.getMsgCode())
            if (queue == null) {
                return false
            }
            val asyncTask = task.getAsyncTask()
            var futureTask: PrioritizedFuture<*>? = null
            if (asyncTask != null && asyncTask.getFutureTask() != null) {
                futureTask = asyncTask.getFutureTask()
            } else {
                futureTask = task.getFinishAction() as? PrioritizedFuture<*>
            }
            val remove = queue.remove(futureTask)
            if (queue.isEmpty()) {
                queues.remove(task.getMsgCode())
            }
            return remove
        } finally {
            queuesLock.unlock()
        }
    }

    /**
     * A task without a lifecycle tracker is left unchanged. Active resumes a task in state 3 or 4,
     * Inactive withdraws a task in state 4 from the executor and its group queue, and Destroyed cancels
     * it.
     */
    fun onTaskFinished(task: Task) {
        val tracker = task.getLifecycle()
        if (tracker != null) {
            val phase = tracker.phase
            if (phase == LifecycleStateTracker.Level.Active) {
                // A task in state 3, such as one executeTask held back, is run again. A task in
                // state 4 is dispatched again, and enqueueGroupTask's contains check keeps a
                // queued future from being added twice.
                when (task.getState()) {
                    3 -> executeTask(task)
                    4 -> dispatchNextGroupTask(task)
                }
            } else if (phase == LifecycleStateTracker.Level.Inactive) {
                // groupLock keeps two Inactive callbacks from removing the same task at the same
                // time.
                synchronized(groupLock) {
                    if (task.getState() == 4) {
                        // Looked up again by serial, so only a task still in taskMap is withdrawn.
                        val running = getTask(task.getSerial())
                        if (running != null) {
                            val asyncTask = running.getAsyncTask()
                            if (asyncTask != null) {
                                executor.removeTask(asyncTask.getFutureTask())
                            } else {
                                val runnable = running.getFinishAction()
                                if (runnable is PrioritizedFuture<*>) {
                                    executor.removeTask(runnable)
                                }
                            }
                            removeGroupTask(task)
                        }
                    }
                }
            } else if (phase == LifecycleStateTracker.Level.Destroyed) {
                // Cancels with interruption through cancelTask, which reports the cancellation
                // only if the task's state was still below 5.
                cancelTask(task.getSerial())
            }
        }
    }
}
