/*
 * Adds an ordering to a FutureTask so tasks sort by priority class, then sequence, then creation
 * order, lowest first. markUrgent and markBackground set the class and draw a sequence from shared
 * counters, while setSequence moves a task back to Default with a given sequence. run can rename
 * the worker thread while the task runs, and setException can throw failures onward instead of
 * only storing them.
 */
package sharex

import android.text.TextUtils
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicLong
import kotlin.properties.Delegates

open class PrioritizedFuture<V> : FutureTask<V>, Comparable<PrioritizedFuture<*>> {
    private var priority: Priority = Priority.Default
    var threadMode: Task.Priority = Task.Priority.LIGHT
    private var sequence: Long = 0
    private var threadName: String? = null
    private val insertSequence: Long = insertSequenceAlloc.getAndIncrement()//插入顺序序号
    private var rethrowing: Boolean = false
    var taskId: Int by Delegates.notNull()

    constructor(runnable: Runnable, value: V) : super(runnable, value)

    constructor(callable: Callable<V>) : super(callable)

    sealed class Priority(
        /**
         * 优先级，数值越小，优先级越高
         */
        val priority: Int
    ) {
        object Urgent : Priority(-1)

        object Default : Priority(0)

        object Background : Priority(1)
    }

    /**
     * 比较优先级
     */
    override fun compareTo(other: PrioritizedFuture<*>): Int {
        // Lower values sort first: an Urgent task (-1) precedes a Default one (0), and of two
        // Urgent tasks with sequences -1 and -2 the -2 one comes first; full ties fall back to
        // insertSequence, earlier-created first.
        if (priority.priority >= other.priority.priority) {
            if (priority.priority > other.priority.priority) {
                return 1
            }
            if (sequence >= other.sequence) {
                if (sequence > other.sequence) {
                    return 1
                }
                if (insertSequence >= other.insertSequence) {
                    if (insertSequence > other.insertSequence) {
                        return 1
                    }
                    return 0
                }
            }
        }
        return -1
    }

    fun setSequence(sequence: Long) {
        // A zero sequence is ignored; any other value also resets priority to Default, undoing
        // markUrgent or markBackground.
        if (sequence != 0L) {
            this.priority = Priority.Default
            this.sequence = sequence
        }
    }

    fun setThreadName(threadName: String?) {
        this.threadName = threadName
    }

    fun setRethrowing(rethrowing: Boolean) {
        this.rethrowing = rethrowing
    }

    fun isLogicThread(): Boolean {
        return threadMode == Task.Priority.LOGIC
    }

    fun isMainThread(): Boolean {
        return threadMode == Task.Priority.MAIN
    }

    /**
     * 标为紧急任务
     */
    fun markUrgent() {
        this.priority = Priority.Urgent
        // Successive calls hand out -1, -2, -3, so the most recently marked urgent task sorts
        // ahead of earlier ones.
        this.sequence = urgentSequenceAlloc.getAndDecrement()
    }

    /**
     * 标为后台任务，优先级极低
     */
    fun markBackground() {
        this.priority = Priority.Background
        // Background sequences start at 1 and fall, giving the same latest-marked-first order
        // within Background.
        this.sequence = backgroundSequenceAlloc.getAndDecrement()
    }

    override fun run() {
        var old: String? = null
        if (!TextUtils.isEmpty(threadName)) {
            old = Thread.currentThread().name
            Thread.currentThread().name = threadName
        }
        try {
            super.run()
        } finally {
            // Restored even when setException rethrows out of the run.
            if (!TextUtils.isEmpty(old)) {
                Thread.currentThread().name = old
            }
        }
    }

    public override fun setException(t: Throwable) {
        super.setException(t)
        // With rethrowing false the failure is stored and then thrown again out of run.
        if (!rethrowing) {
            throw t
        }
    }

    companion object {
        private val backgroundSequenceAlloc = AtomicLong(1)
        private val urgentSequenceAlloc = AtomicLong(-1)
        private val insertSequenceAlloc = AtomicLong(0)
    }
}
