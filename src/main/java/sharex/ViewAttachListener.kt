package sharex

import android.view.View

/**
 * Maps window attach to Enabled and detach to Focused on the owning tracker.
 */
class ViewAttachListener(private val owner: LifecycleStateTracker) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
        owner.setWindowFlag(LifecycleStateTracker.WindowFlag.Enabled)
    }

    override fun onViewDetachedFromWindow(v: View) {
        owner.setWindowFlag(LifecycleStateTracker.WindowFlag.Focused)
    }
}
