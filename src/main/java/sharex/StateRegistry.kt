package sharex

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Feeds each registered LifecycleStateTracker with the lifecycle of its activity. The plug-in's
 * application registers it with init before any activity starts; an activity it has not seen
 * counts as destroyed.
 */
object StateRegistry : Application.ActivityLifecycleCallbacks {
    @JvmField
    val cache = Cache()

    @JvmStatic
    fun init(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun register(tracker: LifecycleStateTracker) {
        cache.trackers.add(tracker)
        tracker.startListening()
    }

    @JvmStatic
    fun unregister(tracker: LifecycleStateTracker) {
        cache.remove(tracker)
        tracker.detach()
    }

    private fun update(activity: Activity, flag: LifecycleStateTracker.ActivityFlag) {
        val hash = System.identityHashCode(activity)
        if (flag == LifecycleStateTracker.ActivityFlag.Destroyed) {
            cache.activityFlags.remove(hash)
        } else {
            cache.activityFlags[hash] = flag
        }
        for (tracker in cache.trackers) {
            if (tracker.activityHash == hash) {
                tracker.setActivityFlag(flag)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        update(activity, LifecycleStateTracker.ActivityFlag.Created)

    override fun onActivityStarted(activity: Activity) = update(activity, LifecycleStateTracker.ActivityFlag.Started)

    override fun onActivityResumed(activity: Activity) = update(activity, LifecycleStateTracker.ActivityFlag.Resumed)

    override fun onActivityPaused(activity: Activity) = update(activity, LifecycleStateTracker.ActivityFlag.Paused)

    override fun onActivityStopped(activity: Activity) = update(activity, LifecycleStateTracker.ActivityFlag.Stopped)

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = update(activity, LifecycleStateTracker.ActivityFlag.Destroyed)

    /**
     * The last flag of each live activity, by identity hash, and the trackers listening. No
     * layout is tracked, so every layout id is a miss.
     */
    class Cache {
        val activityFlags = ConcurrentHashMap<Int, LifecycleStateTracker.ActivityFlag>()
        val trackers = CopyOnWriteArraySet<LifecycleStateTracker>()

        fun getActivityFlag(activityHash: Int): LifecycleStateTracker.ActivityFlag? = activityFlags[activityHash]

        fun getEntry(layoutId: Int): LifecycleStateTracker.LayoutFlag? = null

        fun remove(tracker: LifecycleStateTracker) {
            trackers.remove(tracker)
        }
    }
}
