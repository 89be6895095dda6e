package sharex

import android.view.View

/**
 * Maps window attach to Attached and detach to Detached on the owning tracker.
 */
class ViewAttachListener(private val owner: LifecycleStateTracker) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        owner.setWindowFlag(LifecycleStateTracker.WindowFlag.Attached)
    }

    override fun onViewDetachedFromWindow(v: View) {
        owner.setWindowFlag(LifecycleStateTracker.WindowFlag.Detached)
    }
}
