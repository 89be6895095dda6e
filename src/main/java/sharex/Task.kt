/*
 * Task describes one unit of work, either a Runnable or a BackgroundTask, along with scheduling
 * settings fixed by Builder at build time: priority, thread mode, thread count, timeout, message
 * code and tag. Every built task carries a non-zero serial, taken from the builder or drawn from a
 * shared counter that generateRequestId also uses. updateState only moves the state upward.
 * Entering state 2 wraps the lifecycle tracker's listener in StateListenerAdapter and registers
 * the tracker with StateRegistry, and state 7 unregisters it. Each accepted state is passed to the
 * progress listener.
 */
package sharex

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds one unit of work and its settings; Builder(task) copies them, so a rebuilt task keeps its
 * keepAlive and defaultPriority values.
 */
class Task private constructor(builder: Builder) {
    private val id: Int
    /**
     * This is the only work field that can change after construction, through setFinishAction.
     */
    private var finishAction: Runnable?
    private val asyncTask: BackgroundTask<*, *, *>? // 封装的异步任务
    val callables: Collection<Callable<*>>?
    private val timeout: Long
    private val tracked: Boolean
    private val urgent: Boolean
    private val keepAlive: Boolean
    private val priority: Priority
    /**
     * False once any setPriority call was made on the builder, so a chosen LIGHT can be told apart
     * from the default LIGHT.
     */
    private val defaultPriority: Boolean
    /**
     * 0 means no message code: hasMsgCode tests for it, and Builder.setMsgCode refuses it.
     */
    private val msgCode: Int
    private val mode: ThreadMode
    /**
     * This is Int.MAX_VALUE unless Builder.setThreadCount was called, and that call clamps the
     * value to at least 1.
     */
    private val threadCount: Int
    private val lifecycle: LifecycleStateTracker? // 状态机
    private val tag: String?
    private val onProgress: ((Int) -> Unit)?
    private var state: Int
    /**
     * After init this is never 0.
     */
    private var serial: Int

    /**
     * Every value is copied from the builder. The state starts at 1, so the first updateState to
     * succeed must pass 2 or more.
     */
    init {
        state = 1
        id = builder.getId()
        finishAction = builder.getRunnable()
        asyncTask = builder.getAsyncTask()
        callables = builder.getCallables()
        timeout = builder.getTimeout()
        tracked = builder.isTracked()
        urgent = builder.isUrgent()
        keepAlive = builder.isKeepAlive()
        priority = builder.getPriority()
        defaultPriority = builder.isDefaultPriority()
        msgCode = builder.getMsgCode()
        mode = builder.getMode()
        threadCount = builder.getThreadCount()
        lifecycle = builder.getLifecycle()
        tag = builder.getTag()
        onProgress = builder.getProgressListener()
        // The serial is seeded from the builder's, and 0 means none was given.
        serial = builder.getSerial()
        // No serial was given: draw one from the shared counter, skipping 0 on overflow
        if (serial == 0) {
            serial = Companion.serialCounter.incrementAndGet()
        }
        // The second draw runs only when the first one returned 0. For example, with the counter
        // at -1 the first draw gives 0 and the second gives 1.
        if (serial == 0) {
            serial = Companion.serialCounter.incrementAndGet()
        }
    }

    fun getAsyncTask(): BackgroundTask<*, *, *>? {
        return asyncTask
    }

    fun setFinishAction(runnable: Runnable?) {
        finishAction = runnable
    }

    /**
     * Only a higher state is accepted. With the state at 3, updateState(3) and updateState(2)
     * return false and change nothing, while updateState(5) stores 5. Only the compare and the
     * store are done under the task's monitor; the lifecycle work and the final check run outside
     * it.
     */
    fun updateState(newState: Int): Boolean {
        synchronized(this) {
            if (newState <= state) {
                return false
            }
            state = newState
        }
        val stateMachine: LifecycleStateTracker? = lifecycle
        if (stateMachine != null) {
            // The phaseListener present at this moment is wrapped, so any later phase change first
            // finishes this task in TaskManager. The wrapper then becomes the tracker's listener,
            // and the tracker is registered.
            if (newState == 2) {
                val listener = stateMachine.phaseListener
                val parent: StateListenerAdapter = StateListenerAdapter(listener, this, newState)
                stateMachine.setListener(parent)
                StateRegistry.register(stateMachine)
            } else if (newState == 7) {
                StateRegistry.unregister(stateMachine)
            }
        }
        // The state is read again here. True is returned, and the listener hears newState, only if
        // no other thread has stored a later state in the meantime.
        if (newState == state) {
            if (onProgress != null) {
                onProgress.invoke(newState)
            }
            return true
        }
        return false
    }

    fun getTimeout(): Long {
        return timeout
    }

    fun getLifecycle(): LifecycleStateTracker? {
        return lifecycle
    }

    fun getMsgCode(): Int {
        return msgCode
    }

    fun getThreadCount(): Int {
        return threadCount
    }

    fun getTag(): String? {
        return tag
    }

    fun getId(): Int {
        return id
    }

    fun isTracked(): Boolean {
        return tracked
    }

    fun isUrgent(): Boolean {
        return urgent
    }

    fun getFinishAction(): Runnable? {
        return finishAction
    }

    fun getOnProgress(): ((Int) -> Unit)? {
        return onProgress
    }

    fun getSerial(): Int {
        return serial
    }

    fun getState(): Int {
        // This is locked on the same monitor that updateState writes under, so readers see the
        // latest stored state.
        synchronized(this) {
            return state
        }
    }

    fun getMode(): ThreadMode {
        return mode
    }

    fun getPriority(): Priority {
        return priority
    }

    fun isKeepAlive(): Boolean {
        return keepAlive
    }

    fun isDefaultPriority(): Boolean {
        return defaultPriority
    }

    fun hasMsgCode(): Boolean {
        return msgCode != 0
    }

    /**
     * Request ids are drawn from the serial counter, so a request's task can carry its id as its
     * serial (Builder.setSerial) without meeting another task's.
     */
    fun generateRequestId(): Int {
        // This is the same draw as in the init block, skipping 0 because a serial of 0 means none
        // was given. The first call on a fresh counter returns 1.
        var id = serialCounter.incrementAndGet()
        if (id == 0) {
            id = serialCounter.incrementAndGet()
        }
        return id
    }

    /** Hears the id of a request whose work failed: the task's progress listener. */
    val errorReporter: ((Int) -> Unit)?
        get() = onProgress

    /**
     * This is the same as newBuilder; the Builder(task) constructor decides what is carried over.
     */
    fun newTaskBuilder(): Builder = newBuilder()

    /** An urgent client is not held to the per-host limit. */
    val ignoreHostLimit: Boolean
        get() = urgent

    /** The loader's cache settings. */
    val cacheSettings: CacheConfig?
        get() = BitmapLoader.config

    fun newBuilder(): Builder {
        return Builder(this)
    }

    enum class Priority {
        LIGHT, MEDIUM, HEAVY, LOGIC, MAIN
    }

    enum class ThreadMode {
        GROUP, ALONE_EXECUTE, ALONE_QUEUE, ALONE_QUEUE_NEW, ALONE_LIFE
    }

    /**
     * The defaults are LIGHT priority flagged as default, GROUP mode, unlimited thread count, no
     * timeout, message code 0 and serial 0, so build draws a serial.
     */
    class Builder {
        private var id = 0
        private var runnable: Runnable? = null
        private var asyncTask: BackgroundTask<*, *, *>? = null
        private var callables: Collection<Callable<*>>? = null
        private var timeout: Long = 0
        private var tracked = false
        private var urgent = false
        private var keepAlive = false
        private var priority: Priority
        private var defaultPriority = true
        private var msgCode = 0
        private var mode: ThreadMode
        private var threadCount: Int
        private var serial = 0
        private var lifecycle: LifecycleStateTracker? = null
        private var tag: String? = null
        private var onProgress: ((Int) -> Unit)? = null

        /**
         * Runnable, asyncTask, callables and serial are not carried over, so the rebuilt task
         * draws a fresh serial. The lifecycle is copied rather than shared.
         */
        constructor(task: Task) {
            // These three are set first only because the fields have no initializers; the copy
            // below overwrites each of them.
            priority = Priority.LIGHT
            threadCount = Int.MAX_VALUE
            mode = ThreadMode.GROUP
            id = task.getId()
            timeout = task.getTimeout()
            tracked = task.isTracked()
            urgent = task.isUrgent()
            keepAlive = task.isKeepAlive()
            priority = task.getPriority()
            defaultPriority = task.isDefaultPriority()
            msgCode = task.getMsgCode()
            this.mode = task.getMode()
            threadCount = task.getThreadCount()
            tag = task.getTag()
            onProgress = task.getOnProgress()
            // getLifecycle reads a val, so the second read inside this branch is also non-null.
            if (task.getLifecycle() != null) {
                lifecycle = task.getLifecycle()!!.copy()
            }
        }

        constructor() {
            priority = Priority.LIGHT
            threadCount = Int.MAX_VALUE
            mode = ThreadMode.GROUP
        }

        /**
         * Each build makes a new Task. If no serial was set, it uses up one value of the shared
         * counter.
         */
        fun build(): Task {
            return Task(this)
        }

        /**
         * The lambda is wrapped in FunctionRunnable and goes through setRunnable, so any
         * BackgroundTask set earlier is cleared as well.
         */
        fun setAction(r: () -> Unit): Builder? {
            setRunnable(FunctionRunnable(r))
            return this
        }

        fun setProgressListener(consumer: ((Int) -> Unit)?): Builder {
            onProgress = consumer
            return this
        }

        /**
         * The last setter wins: calling setAsyncTask afterwards clears this runnable, and calling
         * this clears the async task.
         */
        fun setRunnable(runnable: Runnable): Builder {
            this.runnable = runnable
            asyncTask = null // 会和此变量互斥
            callables = null
            return this
        }

        fun setLifecycle(stateMachine: LifecycleStateTracker?): Builder {
            lifecycle = stateMachine
            return this
        }

        /**
         * This clears defaultPriority even when LIGHT is passed, so useLightPriority is not the
         * same as leaving the priority unset.
         */
        fun setPriority(taskType: Priority): Builder {
            defaultPriority = false
            this.priority = taskType
            return this
        }

        fun setAsyncTask(asyncTask: BackgroundTask<*, *, *>): Builder {
            this.asyncTask = asyncTask
            runnable = null // 会和此变量互斥
            callables = null
            return this
        }

        /**
         * The field is assigned before the check, so after the exception this builder holds 0,
         * which already means no code.
         */
        fun setMsgCode(msgCode: Int): Builder {
            this.msgCode = msgCode
            if (this.msgCode == 0) {
                throw IllegalArgumentException("msgCode can't be set to 0")
            }
            return this
        }

        /**
         * A negative time throws, and 0 keeps any timeout set earlier. For example, setTimeout(2,
         * SECONDS) stores 2000 ms, and the value is always kept in milliseconds.
         */
        fun setTimeout(time: Long, timeUnit: TimeUnit): Builder {
            require(time >= 0) { "time < 0: $time" }
            if (time > 0) {
                timeout = timeUnit.toMillis(time)
            }
            return this
        }

        fun getAsyncTask(): BackgroundTask<*, *, *>? {
            return asyncTask
        }

        /**
         * This also switches the mode back to GROUP. For example, setThreadCount(0) or
         * setThreadCount(-3) both store 1.
         */
        fun setThreadCount(count: Int): Builder {
            mode = ThreadMode.GROUP
            threadCount = Math.max(1, count)
            return this
        }

        fun getCallables(): Collection<Callable<*>>? {
            return callables
        }

        /**
         * Passing 0 means none was given, so build will draw a serial from the counter instead.
         */
        fun setSerial(serial: Int): Builder {
            this.serial = serial
            return this
        }

        fun getTimeout(): Long {
            return timeout
        }

        fun getLifecycle(): LifecycleStateTracker? {
            return lifecycle
        }

        fun getMsgCode(): Int {
            return msgCode
        }

        fun getThreadCount(): Int {
            return threadCount
        }

        fun getMode(): ThreadMode {
            return mode
        }

        fun getTag(): String? {
            return tag
        }

        fun getId(): Int {
            return id
        }

        fun isTracked(): Boolean {
            return tracked
        }

        fun isUrgent(): Boolean {
            return urgent
        }

        fun getRunnable(): Runnable? {
            return runnable
        }

        fun getProgressListener(): ((Int) -> Unit)? {
            return onProgress
        }

        fun getSerial(): Int {
            return serial
        }

        fun isKeepAlive(): Boolean {
            return keepAlive
        }

        fun getPriority(): Priority {
            return priority
        }

        fun isDefaultPriority(): Boolean {
            return defaultPriority
        }

        /**
         * This marks the priority as chosen, unlike the LIGHT that the constructors leave in
         * place.
         */
        fun useLightPriority(): Builder? {
            return setPriority(Priority.LIGHT) // 默认
        }

        fun useLogicPriority(): Builder? {
            return setPriority(Priority.LOGIC) // 逻辑
        }

        fun useMainPriority(): Builder? {
            return setPriority(Priority.MAIN)
        }

        fun useMediumPriority(): Builder? {
            return setPriority(Priority.MEDIUM) // 中级
        }

    }

    companion object {
        /**
         * serialCounter is shared by every Task. It starts at 0, so the first serial or request id
         * drawn from it is 1.
         */
        @JvmField
        val serialCounter = AtomicInteger(0)
        @JvmField
        val counter = AtomicInteger(0)
    }
}
