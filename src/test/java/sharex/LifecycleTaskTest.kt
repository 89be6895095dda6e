/*
 * Robolectric tests for tasks tied to Android lifecycles through TaskManager, Task.Builder and
 * LifecycleStateTracker, plus LifecycleFragment, MutableLiveData, TaskExecutor and HashedCache.
 * Task tests submit work, move an activity or view through its states, and then check side effects
 * on counters, because a task's effects are the only visible sign that it ran. Each test starts
 * after StateRegistry.init has run with the application.
 */
package sharex

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class LifecycleTaskTest {
    /**
     * Holds its own LifecycleRegistry and injects LifecycleFragment in onCreate, so that fragment
     * moves the registry as the activity's callbacks fire.
     */
    class OwnerActivity : Activity(), LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            LifecycleFragment.injectIfNeeded(this)
        }
    }

    @Before
    fun feedTheRegistry() {
        StateRegistry.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aTaskBoundToAnActivityRunsWhileItLivesAndIsCancelledWhenItIsDestroyed() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val runs = AtomicInteger()
        // A zero-delay task on a resumed activity runs once.
        TaskManager.submitFunction(0, activity) { runs.incrementAndGet() }
        waitFor { runs.get() == 1 }

        controller.pause().stop()
        // While the activity is stopped a new task is held: after 50 ms runs is still 1, and on
        // resume it runs and leaves TaskManager.
        val whileStopped = TaskManager.submitFunction(0, activity) { runs.incrementAndGet() }
        Thread.sleep(50)
        assertEquals(1, runs.get())
        controller.start().resume()
        waitFor { runs.get() == 2 }
        waitFor { TaskManager.getTask(whileStopped) == null }

        // Destroying the activity drops this 1000 ms task at once, before its delay ends; idling
        // 2000 ms shows it never runs.
        val delayed = TaskManager.submitFunction(1000, activity) { runs.incrementAndGet() }
        controller.pause().stop().destroy()
        assertNull(TaskManager.getTask(delayed))
        idleFor(2000)
        // A task submitted for an already destroyed activity is not kept and never runs, so runs
        // stays at 2.
        val afterDestroy = TaskManager.submitFunction(0, activity) { runs.incrementAndGet() }
        Thread.sleep(50)
        assertNull(TaskManager.getTask(afterDestroy))
        assertEquals(2, runs.get())
    }

    @Test
    fun aTaskBoundToADetachedViewWaitsUntilItIsAttached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        val view = TextView(activity)
        parent.addView(view)
        val runs = AtomicInteger()
        // The 100 ms timeout passes while the view is detached, yet the task does not run until
        // the view is attached again.
        val task = Task.Builder().setAction { runs.incrementAndGet() }!!.setTimeout(100, TimeUnit.MILLISECONDS)
            .setLifecycle(LifecycleStateTracker().setView(view)).build()
        TaskManager.submitTask(task)
        parent.removeView(view)
        idleFor(200)
        Thread.sleep(50)
        assertEquals(0, runs.get())
        parent.addView(view)
        waitFor { runs.get() == 1 }
    }

    @Test
    fun lifecycleFragmentMovesTheOwnersRegistryThroughItsEvents() {
        val controller = Robolectric.buildActivity(OwnerActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(Lifecycle.State.RESUMED, activity.registry.currentState)
        // A second injectIfNeeded call still leaves a LifecycleFragment under the dispatcher tag.
        LifecycleFragment.injectIfNeeded(activity)
        val tag = "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag"
        assertEquals(LifecycleFragment::class.java, activity.fragmentManager.findFragmentByTag(tag).javaClass)
        // Each controller step moves the registry one state down: pause to STARTED, stop to
        // CREATED, destroy to DESTROYED.
        controller.pause()
        assertEquals(Lifecycle.State.STARTED, activity.registry.currentState)
        controller.stop()
        assertEquals(Lifecycle.State.CREATED, activity.registry.currentState)
        controller.destroy()
        assertEquals(Lifecycle.State.DESTROYED, activity.registry.currentState)
    }

    @Test
    fun liveDataHoldsWhatIsSetOrPostedOnTheMainThread() {
        val data = MutableLiveData<String>()
        data.value = "set"
        assertEquals("set", data.value)
        // Posts from a background thread do not change the value until the main looper runs; then
        // only the last post, "posted", is seen.
        val poster = Thread { data.postValue("first"); data.postValue("posted") }
        poster.start()
        poster.join()
        assertEquals("set", data.value)
        idleFor(0)
        assertEquals("posted", data.value)
    }

    @Test
    fun taskExecutorRunsThroughItsDelegate() {
        val executor = TaskExecutor.getInstance()
        // Under Robolectric the test thread counts as the main thread.
        assertEquals(true, executor.isMainThread)
        val ran = StringBuffer()
        // The main executor posts, so its block has not run until the looper idles; the disk and
        // pool blocks run off the main thread.
        TaskExecutor.MAIN_THREAD_EXECUTOR.execute { ran.append("main:" + executor.isMainThread + " ") }
        assertEquals("", ran.toString())
        idleFor(0)
        TaskExecutor.DISK_IO_EXECUTOR.execute { ran.append("disk:" + executor.isMainThread + " ") }
        waitFor { ran.contains("disk") }
        ThreadPool().executor.execute { ran.append("pool") }
        waitFor { ran.contains("pool") }
        assertEquals("main:true disk:false pool", ran.toString())

        val calls = ArrayList<String>()
        // Swapping the delegate sends both executors and isMainThread through it; finally restores
        // defaultDelegate so later tests get the real one.
        executor.delegate = object : TaskDelegate() {
            override fun postToMainThread(runnable: Runnable) { calls.add("post") }
            override fun executeOnDiskIO(runnable: Runnable) { calls.add("disk") }
            override fun isMainThread() = false
        }
        try {
            TaskExecutor.MAIN_THREAD_EXECUTOR.execute {}
            TaskExecutor.DISK_IO_EXECUTOR.execute {}
            assertEquals(listOf("post", "disk"), calls)
            assertEquals(false, executor.isMainThread)
        } finally {
            executor.delegate = executor.defaultDelegate
        }
    }

    @Test
    fun hashedCacheKeepsItsIndexInStepWithTheLinks() {
        val cache = HashedCache<String, Int>()
        // putIfAbsent returns null for a new key and the existing value for a duplicate, without
        // replacing it, so a stays 1.
        assertNull(cache.putIfAbsent("a", 1))
        assertNull(cache.putIfAbsent("b", 2))
        assertEquals(1, cache.putIfAbsent("a", 9))
        // getEntry returns the entry linked before the key's entry: for b that is a, and for a,
        // the first one, it is null.
        assertEquals("a", cache.getEntry("b")!!.key)
        assertNull(cache.getEntry("a"))
        // Removing a returns its value and unlinks it, so b then has no entry before it and a
        // second remove returns null.
        assertEquals(1, cache.remove("a"))
        assertEquals(false, cache.contains("a"))
        assertNull(cache.getEntry("b"))
        assertNull(cache.getEntry("a"))
        assertNull(cache.remove("a"))
    }
}
