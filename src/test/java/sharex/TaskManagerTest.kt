/*
 * Drives TaskManager under Robolectric. Main-thread messages, such as delays and onPostExecute
 * results, are released by hand through waitFor and idleFor while the worker threads run on their
 * own. Each submit or post call returns a serial that getTask resolves until the task ends.
 * TaskManager is used only through static members, so its pool and tables are shared by all these
 * tests.
 */
package sharex

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Waits for a condition that worker threads bring about, letting the main looper run meanwhile. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    // Each pass runs the main-looper messages that are due, then sleeps 5 ms to give the workers
    // time. After five seconds the assert fails the test rather than letting it hang.
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/**
 * Moves the main looper's clock ahead by ms and runs whatever falls due, which is how the tests
 * release delayed tasks.
 */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

@RunWith(RobolectricTestRunner::class)
class TaskManagerTest {
    private fun worker() = Thread.currentThread() as TaskManager.WorkerThread

    @Test
    fun eachSubmitRunsOnTheBusyPoolWithItsPriority() {
        val seen = Collections.synchronizedMap(HashMap<String, String>())
        // substringBeforeLast('-') drops the last dash-separated part of the thread name, leaving
        // the pool part that must match Busy-<digits>.
        fun record(key: String) = Runnable { seen[key] = Thread.currentThread().name.substringBeforeLast('-') + "/" + worker().getTaskType() }
        val serials = listOf(
            TaskManager.submitFunction { record("submitFunction").run() },
            TaskManager.postRunnable(record("postRunnable")),
            TaskManager.postFunction { record("postFunction").run() },
            TaskManager.submitFunctionAsync { record("submitFunctionAsync").run() },
            TaskManager.submitRunnableAsync(record("submitRunnableAsync")),
            TaskManager.submitRunnable(record("submitRunnable")),
            TaskManager.postCallable(object : BackgroundTask<Void, Void, Void>(arrayOf()) {
                override fun doInBackground(vararg params: Void?): Void? { record("postCallable").run(); return null }
                override fun onPostExecute(result: Void?) {}
            }),
        )
        assertEquals(serials.size, serials.toSet().size)
        assertFalse(serials.contains(0))
        waitFor { seen.size == 7 }
        val pool = seen["submitFunction"]!!.substringBefore('/')
        assertTrue(pool.matches(Regex("Busy-\\d+")))
        // All seven calls share one Busy pool and differ only in the task type their worker
        // reports.
        assertEquals(
            mapOf("submitFunction" to "LIGHT", "postRunnable" to "LIGHT", "postFunction" to "MAIN",
                "submitFunctionAsync" to "LOGIC", "submitRunnableAsync" to "LOGIC", "submitRunnable" to "MAIN",
                "postCallable" to "MEDIUM").mapValues { "$pool/${it.value}" },
            seen)
        waitFor { serials.all { TaskManager.getTask(it) == null } }
    }

    @Test
    fun delayedWorkWaitsForItsDelay() {
        val runs = AtomicInteger()
        TaskManager.submitRunnableDelayed({ runs.incrementAndGet() }, 500)
        TaskManager.submitRunnableAsyncDelayed({ runs.incrementAndGet() }, 500)
        TaskManager.postRunnableDelayed({ runs.incrementAndGet() }, 500)
        // This stops one millisecond short of the delay. The 50 ms sleep would give an early
        // worker time to count, and none may have.
        idleFor(499)
        Thread.sleep(50)
        assertEquals(0, runs.get())
        idleFor(1)
        waitFor { runs.get() == 3 }
    }

    @Test
    fun cancelStopsDelayedQueuedAndRunningTasksAndIsReportedOnce() {
        val delayedRuns = AtomicInteger()
        val states = Collections.synchronizedList(ArrayList<Int>())
        val delayed = TaskManager.submitTask(Task.Builder().setAction { delayedRuns.incrementAndGet() }!!
            .setTimeout(1, TimeUnit.SECONDS).setProgressListener { states.add(it) }.build())
        val waiting = TaskManager.getTask(delayed)
        TaskManager.cancelTask(delayed)
        // With a timeout set, the task waits as message 0 on mDelayHandler, and cancel must remove
        // it from there.
        assertFalse(TaskManager.mDelayHandler.hasMessages(0, waiting))
        TaskManager.cancelTask(delayed)
        // The second cancel changes nothing. The listener sees 2, 6 and 7 only once, and idling
        // past the timeout never runs the action.
        idleFor(2000)
        assertEquals(0, delayedRuns.get())
        assertEquals(listOf(2, 6, 7), states)
        assertNull(TaskManager.getTask(delayed))

        // Every pool thread busy, so one more task waits in the executor's queue.
        val release = CountDownLatch(1)
        val started = AtomicInteger()
        val interrupted = AtomicInteger()
        // This assumes the Busy pool has one thread per processor. With every blocker waiting on
        // release, the next submit cannot start.
        val blockers = (1..Runtime.getRuntime().availableProcessors()).map {
            TaskManager.submitFunction {
                started.incrementAndGet()
                try { release.await() } catch (e: InterruptedException) { interrupted.incrementAndGet() }
            }
        }
        waitFor { started.get() == blockers.size }
        val queuedRuns = AtomicInteger()
        val queued = TaskManager.submitFunction { queuedRuns.incrementAndGet() }
        // Cancelled while still queued, so it must not run even after release frees the pool.
        TaskManager.cancelTask(queued)
        // Passing true interrupts the blocker inside await. Passing false, on the next blocker,
        // leaves it waiting until release, so exactly one interruption is counted.
        TaskManager.cancelTaskInterruptible(blockers[0], true)
        waitFor { interrupted.get() == 1 }
        TaskManager.cancelTaskInterruptible(blockers[1], false)
        release.countDown()
        waitFor { blockers.all { TaskManager.getTask(it) == null } }
        Thread.sleep(50)
        assertEquals(0, queuedRuns.get())
        assertEquals(1, interrupted.get())
        assertNull(TaskManager.getTask(queued))
    }

    @Test
    fun aGroupRunsItsThreadCountAtOnceAndQueuesTheRestInArrivalOrder() {
        val running = AtomicInteger()
        val most = AtomicInteger()
        val order = Collections.synchronizedList(ArrayList<Int>())
        val release = CountDownLatch(1)
        // Message code 77 with a thread count of 2 makes the five tasks one group that runs at
        // most two at a time.
        val serials = (1..5).map { n ->
            TaskManager.submitTask(Task.Builder().setMsgCode(77).setThreadCount(2).setAction {
                order.add(n)
                most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                release.await()
                Thread.sleep(5)
                running.decrementAndGet()
            }!!.build())
        }
        waitFor { order.size == 2 }
        Thread.sleep(50)
        assertEquals(2, order.size)
        release.countDown()
        waitFor { serials.all { TaskManager.getTask(it) == null } }
        assertEquals(setOf(1, 2), order.take(2).toSet())
        // Two finishing tasks each start one waiting task, so 3 and 4 may start in either order.
        assertEquals(setOf(3, 4), order.subList(2, 4).toSet())
        // The waiting tasks 3, 4 and 5 start in arrival order. The first two finishers start 3 and
        // 4, so 5 can start only after a third finish and is always last.
        assertEquals(5, order[4])
        assertEquals(2, most.get())
        // Once the group drains, code 77 has no member list and an alone count of 0.
        assertNull(TaskManager.getGroupMembers(77))
        assertEquals(0, TaskManager.getAloneCount(77))
    }

    /** No caller sets an alone mode, so the builder's mode is set as a task copied from one would carry it. */
    private fun aloneTask(mode: Task.ThreadMode, key: Int): Task {
        val builder = Task.Builder().setMsgCode(key).setAction {}!!
        // Because the private field is set by reflection, renaming mode in Task.Builder breaks
        // this at run time, not at compile time.
        Task.Builder::class.java.getDeclaredField("mode").apply { isAccessible = true }.set(builder, mode)
        return builder.build()
    }

    @Test
    fun aloneModesKeepOrCancelTasksOfOneKey() {
        val life = aloneTask(Task.ThreadMode.ALONE_LIFE, 81)
        // This ALONE_LIFE task gets false without ever being put in the task table. A second task
        // of key 81 still gets true and state 6.
        assertFalse(TaskManager.dispatchPolicy(life))
        val secondLife = aloneTask(Task.ThreadMode.ALONE_LIFE, 81)
        assertTrue(TaskManager.dispatchPolicy(secondLife))
        assertEquals(6, secondLife.getState())

        val queue = aloneTask(Task.ThreadMode.ALONE_QUEUE, 82)
        TaskManager.putTask(queue.getSerial(), queue)
        assertFalse(TaskManager.dispatchPolicy(queue))
        val secondQueue = aloneTask(Task.ThreadMode.ALONE_QUEUE, 82)
        // While the first ALONE_QUEUE task is in the table, a second of key 82 gets true. Once the
        // first reaches state 5, a third gets false.
        assertTrue(TaskManager.dispatchPolicy(secondQueue))
        queue.updateState(5)
        val thirdQueue = aloneTask(Task.ThreadMode.ALONE_QUEUE, 82)
        assertFalse(TaskManager.dispatchPolicy(thirdQueue))

        val old = aloneTask(Task.ThreadMode.ALONE_QUEUE_NEW, 83)
        TaskManager.putTask(old.getSerial(), old)
        assertFalse(TaskManager.dispatchPolicy(old))
        val newer = aloneTask(Task.ThreadMode.ALONE_QUEUE_NEW, 83)
        // With ALONE_QUEUE_NEW the newer task gets false, and the older one moves to state 7 and
        // leaves the table.
        assertFalse(TaskManager.dispatchPolicy(newer))
        assertEquals(7, old.getState())
        assertNull(TaskManager.getTask(old.getSerial()))
        assertEquals(1, newer.getState())
    }

    @Test
    fun asyncTaskResultReachesTheMainThreadUnlessCancelled() {
        val results = Collections.synchronizedList(ArrayList<String>())
        val started = CountDownLatch(1)
        class Upper(params: Array<String>) : BackgroundTask<String, Void, String>(params) {
            override fun doInBackground(vararg params: String): String {
                // Only the block input signals and sleeps. This holds doInBackground open so that
                // the cancel below arrives while it runs.
                if (params[0] == "block") { started.countDown(); Thread.sleep(10_000) }
                return params[0].uppercase() + "@" + Thread.currentThread().name.substringBeforeLast('-')
            }
            override fun onPostExecute(result: String) {
                results.add(result + "/" + (Looper.myLooper() == Looper.getMainLooper()))
            }
        }
        TaskManager.postCallable(Upper(arrayOf("abc")))
        waitFor { results.size == 1 }
        assertTrue(results[0], results[0].matches(Regex("ABC@Busy-\\d+/true")))

        val blocked = TaskManager.postCallable(Upper(arrayOf("block")))
        started.await(5, TimeUnit.SECONDS)
        TaskManager.cancelTask(blocked)
        val delayed = TaskManager.scheduleCallable(Upper(arrayOf("later")), 300)
        // Cancelled before its 300 ms delay ends, and idleFor(500) then carries the clock past it.
        TaskManager.cancelTask(delayed)
        idleFor(500)
        waitFor { TaskManager.getTask(blocked) == null }
        Thread.sleep(50)
        // Runs any result posted late, so a single result shows that neither cancelled task
        // delivered one.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, results.size)
    }

    @Test
    fun futuresOrderByPriorityThenSequenceThenArrival() {
        fun future() = PrioritizedFuture<Unit>(Runnable {}, Unit)
        val plain = future().apply { setSequence(5) }
        val earlier = future().apply { setSequence(2) }
        val background = future().apply { markBackground() }
        val urgent = future().apply { markUrgent() }
        val later = future().apply { setSequence(2) }
        val sorted = listOf(background, plain, later, urgent, earlier).sorted()
        // urgent sorts before any sequence and background after all the others. earlier and later
        // tie at sequence 2 and keep creation order, and plain's 5 follows both.
        assertEquals(listOf(urgent, earlier, later, plain, background), sorted)

        val name = Thread.currentThread().name
        val failing = PrioritizedFuture<Unit>(Runnable { throw IllegalStateException("failed") }, Unit).apply { setThreadName("named") }
        // run passes the failure on, and the calling thread's name is restored afterwards despite
        // the task's own thread name.
        assertTrue(runCatching { failing.run() }.isFailure)
        assertEquals(name, Thread.currentThread().name)
    }

    @Test
    fun builderRules() {
        // A thread count below 1 becomes 1. A zero timeout keeps the earlier value, so 2 seconds
        // reads back as 2000 ms.
        assertEquals(1, Task.Builder().setThreadCount(-5).getThreadCount())
        assertEquals(2000L, Task.Builder().setTimeout(2, TimeUnit.SECONDS).setTimeout(0, TimeUnit.SECONDS).getTimeout())
        // Message code 0 and a negative timeout fail when set. A missing action fails only at
        // submitTask, with NullPointerException.
        assertTrue(runCatching { Task.Builder().setMsgCode(0) }.isFailure)
        assertTrue(runCatching { Task.Builder().setTimeout(-1, TimeUnit.SECONDS) }.isFailure)
        assertTrue(runCatching { TaskManager.submitTask(Task.Builder().build()) }.exceptionOrNull() is NullPointerException)
        val task = Task.Builder().setAction {}!!.build()
        assertNotEquals(task.getSerial(), task.newBuilder().setAction {}!!.build().getSerial())
        assertTrue(task.updateState(3))
        assertFalse(task.updateState(2))
    }
}
