/*
 * Tracks whether a UI element is active, inactive or destroyed by combining up to three sources
 * into one bit field: an activity lifecycle flag, a view's window attachment and a layout flag.
 * Each source owns its own bit group in flags, and three disjoint masks decide which bits mean
 * Active, Inactive or Destroyed. The set*Flag methods replace one group and go through updateFlags
 * and updatePhase, which recompute the phase and notify the listeners once startListening has run.
 * refresh re-reads every tracked source: the view directly, and the layout and activity from
 * StateRegistry.cache. detach stops listening and drops the view.
 */
package sharex

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import java.lang.ref.WeakReference

class LifecycleStateTracker {
    /**
     * Held weakly so the tracker does not keep the view alive; a non-null reference to a collected
     * view still counts as tracked in the phase checks, but not in isAlive.
     */
    private var viewRef: WeakReference<View>? = null
    private var attachListener: View.OnAttachStateChangeListener? = null
    /**
     * Current bits of all three groups; each set*Flag call replaces only its own group's bits.
     */
    private var flags: Int = 0
    /**
     * stateFlags, passiveFlags and activeFlags hold the bits that map to Active, Inactive and
     * Destroyed; the set*Mask methods keep them disjoint and within flagMask.
     */
    private var stateFlags: Int = 0
    private var passiveFlags: Int = 0
    private var activeFlags: Int = 0
    /**
     * Last phase set by updatePhase; computePhase falls back to it when no mask matches.
     */
    var phase: Level = Level.Active
        private set
    /**
     * Gates both listeners and the cache removal in updatePhase; startListening sets it and detach
     * clears it.
     */
    private var listening: Boolean = false
    /**
     * 0 means no activity is tracked, which also lets attachContext try again.
     */
    var activityHash: Int = 0
        private set
    /**
     * 0 means no layout source. Assigning it directly does not recompute the phase.
     */
    var layoutId: Int = 0
    var stateListener: ((flags: Flags) -> Unit)? = null
    var phaseListener: ((cause: Flags, previous: Level, current: Level) -> Unit)? = null
        private set

    companion object ActivityResolver {
        // Bit ranges of the activity, window and layout flag groups.
        private const val FLAG_ACTIVITY_MASK = 0x03F

        private const val FLAG_WINDOW_MASK = 0x300

        /**
         * Bits 12 through 22, one per LayoutFlag value.
         */
        private const val FLAG_LAYOUT_MASK = 0x7FF000

        // Unwraps context wrappers until an Activity is found.
        private fun findActivity(context: Context): Activity? {
            // A context that is neither an Activity nor a ContextWrapper ends the chain and yields
            // null.
            return (context as? Activity)
                ?: (context as? ContextWrapper)?.let { findActivity(it.baseContext) }
        }
    }

    /**
     * With these masks, a cache miss (Destroyed or Padding) is active and yields Destroyed. Resumed,
     * Attached and Stretch yield Active.
     */
    init {
        // The masks work out to 0x20104 for state, 0x80210 for passive and 0x600020 for active.
        applyStateFlags(
            ActivityFlag.Resumed.merge(WindowFlag.Attached).merge(LayoutFlag.Stretch))
        applyPassiveFlags(
            ActivityFlag.Stopped.merge(WindowFlag.Detached).merge(LayoutFlag.Fit))
        applyActiveFlags(
            ActivityFlag.Destroyed.merge(LayoutFlag.Margin).merge(LayoutFlag.Padding))
        // Set after the masks, so the starting bits match the state mask and the starting Active
        // phase.
        flags =
            ActivityFlag.Resumed.merge(WindowFlag.Attached)
                .merge(LayoutFlag.Stretch).code
    }

    /**
     * && binds tighter than ||, so this is true when any tracked source has a bit in the active
     * mask; untracked sources are skipped.
     */
    fun isDestroyedState() =
        activityHash != 0 &&
            matchesActive(FLAG_ACTIVITY_MASK) ||
            layoutId != 0 &&
            matchesActive(FLAG_LAYOUT_MASK) ||
            viewRef != null && matchesActive(FLAG_WINDOW_MASK)

    fun isInactiveState() =
        activityHash != 0 &&
            matchesPassive(FLAG_ACTIVITY_MASK) ||
            layoutId != 0 &&
            matchesPassive(FLAG_LAYOUT_MASK) ||
            viewRef != null && matchesPassive(FLAG_WINDOW_MASK)

    /**
     * Every tracked source must match the state mask; with no source tracked this is true.
     */
    fun isActiveState() =
        (activityHash == 0 || matchesState(FLAG_ACTIVITY_MASK)) &&
            (layoutId == 0 || matchesState(FLAG_LAYOUT_MASK)) &&
            (viewRef == null || matchesState(FLAG_WINDOW_MASK))

    val flagMask get() = FLAG_ACTIVITY_MASK or FLAG_LAYOUT_MASK or FLAG_WINDOW_MASK

    /**
     * Infix and binds tighter than !=, so all three values are ANDed before the zero test.
     */
    fun matchesState(mask: Int) = flags and stateFlags and mask != 0
    fun matchesActive(mask: Int) = flags and activeFlags and mask != 0
    fun matchesPassive(mask: Int) = flags and passiveFlags and mask != 0

    /**
     * Before API 19 isAttachedToWindow is unavailable, so a non-null window token is taken as
     * attached.
     */
    fun isViewAttached(view: View) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) view.isAttachedToWindow
        else view.windowToken != null

    /**
     * Destroyed outranks Inactive, which outranks Active. Example: only the activity tracked,
     * holding Paused (0x8); 0x8 is in no mask, so all three checks fail and the current phase is
     * kept.
     */
    fun computePhase(): Level {
        return when {
            isDestroyedState() -> Level.Destroyed
            isInactiveState() -> Level.Inactive
            isActiveState() -> Level.Active
            else -> phase
        }
    }

    /**
     * Unchanged bits do nothing unless forced; the state listener fires before the phase is
     * recomputed.
     */
    fun updateFlags(newFlags: Int, event: Flags, force: Boolean) {
        if (newFlags != flags || force) {
            flags = newFlags
            if (listening) stateListener?.invoke(event)
            updatePhase(event)
        }
    }

    /**
     * Force reports even an unchanged phase. On reaching Destroyed while listening, the tracker
     * removes itself from StateRegistry.cache after the listener runs.
     */
    fun updatePhase(event: Flags, force: Boolean = false) {
        val newPhase = computePhase()
        val oldPhase = phase
        if (newPhase != oldPhase || force) {
            phase = newPhase
            if (listening) {
                phaseListener?.invoke(event, oldPhase, newPhase)
                if (newPhase == Level.Destroyed) {
                    StateRegistry.cache.remove(this)
                }
            }
        }
    }

    fun setWindowFlag(event: WindowFlag, force: Boolean = false) {
        // Only the window bits are replaced. With Detached this is (flags and 0x300.inv()) or
        // 0x200. Other groups' bits in event.code are dropped.
        updateFlags(
            (flags and FLAG_WINDOW_MASK.inv()) or (event.code and FLAG_WINDOW_MASK),
            event,
            force,
        )
    }

    fun setLayoutFlag(event: LayoutFlag, force: Boolean = false) {
        updateFlags(
            flags and FLAG_LAYOUT_MASK.inv() or (event.code and FLAG_LAYOUT_MASK),
            event,
            force,
        )
    }

    /**
     * Example: flags 0x20104 with Stopped gives 0x20100 or 0x10 = 0x20110.
     */
    fun setActivityFlag(event: ActivityFlag, force: Boolean = false) {
        updateFlags(
            (flags and FLAG_ACTIVITY_MASK.inv()) or (event.code and FLAG_ACTIVITY_MASK),
            event,
            force,
        )
    }

    fun applyStateFlags(event: Flags): LifecycleStateTracker {
        setStateMask(event.code)
        return this
    }

    fun applyPassiveFlags(event: Flags): LifecycleStateTracker {
        setPassiveMask(event.code)
        return this
    }

    fun applyActiveFlags(event: Flags): LifecycleStateTracker {
        setActiveMask(event.code)
        return this
    }

    /**
     * Replaces the whole state mask: from the defaults, setStateMask(0x10) leaves stateFlags 0x10
     * and passiveFlags 0x80200, so Resumed no longer counts as Active.
     */
    fun setStateMask(mask: Int) {
        val all = flagMask
        val masked = mask and all
        stateFlags = masked
        passiveFlags = passiveFlags and masked.inv() and all
        activeFlags = activeFlags and masked.inv() and all
    }

    fun setPassiveMask(mask: Int) {
        val all = flagMask
        val masked = mask and all
        passiveFlags = masked
        stateFlags = stateFlags and masked.inv() and all
        activeFlags = activeFlags and masked.inv() and all
    }

    fun setActiveMask(mask: Int) {
        val all = flagMask
        val masked = mask and all
        activeFlags = masked
        stateFlags = stateFlags and masked.inv() and all
        passiveFlags = passiveFlags and masked.inv() and all
    }

    /**
     * The copy gets no listeners and is not listening. setView re-reads attachment and
     * refreshPhase re-reads the layout and activity from the cache, so copied bits of tracked
     * sources can be replaced; a collected view is not carried over.
     */
    fun copy(): LifecycleStateTracker {
        return LifecycleStateTracker().apply {
            activityHash = this@LifecycleStateTracker.activityHash
            layoutId = this@LifecycleStateTracker.layoutId
            flags = this@LifecycleStateTracker.flags
            stateFlags = this@LifecycleStateTracker.stateFlags
            passiveFlags = this@LifecycleStateTracker.passiveFlags
            activeFlags = this@LifecycleStateTracker.activeFlags
            this@LifecycleStateTracker.viewRef?.get()?.let { setView(it) }
            refreshPhase()
        }
    }

    fun setListener(
        listener: ((cause: Flags, previous: Level, current: Level) -> Unit)?
    ) {
        phaseListener = listener
    }

    /**
     * Once an activity is found, later calls do nothing. A missing cache entry sets Destroyed,
     * which the default masks turn into the Destroyed phase.
     */
    fun attachContext(context: Context): LifecycleStateTracker = apply {
        if (activityHash == 0) {
            findActivity(context)?.let { activity ->
                activityHash = System.identityHashCode(activity)
                setActivityFlag(
                    StateRegistry.cache.getActivityFlag(activityHash) ?: ActivityFlag.Destroyed
                )
            }
        }
    }

    /**
     * Only the first non-null view is taken until detach clears viewRef; the attach listener is
     * registered by startListening, not here.
     */
    fun setView(view: View?): LifecycleStateTracker {
        if (view != null && viewRef == null) {
            viewRef = WeakReference(view)
            setWindowFlag(if (isViewAttached(view)) WindowFlag.Attached else WindowFlag.Detached)
        }
        return this
    }

    // Re-reads the view, layout and activity states and reports the phase change
    // caused by the last source that reached at least the strongest phase so far.
    fun refresh(force: Boolean) {
        // Starts at the lowest rank so the first tracked source always becomes the cause; with no
        // source tracked, Detached is reported.
        var recordedCause: Flags = WindowFlag.Detached
        var recordedPhase: Level = Level.Active
        run {
            val view = viewRef?.get() ?: return@run
            val candidateFlag =
                if (isViewAttached(view)) WindowFlag.Attached else WindowFlag.Detached
            setWindowFlag(candidateFlag, force)
            val candidatePhase = computePhase()
            if (candidatePhase.code >= recordedPhase.code) {
                recordedCause = candidateFlag
                recordedPhase = candidatePhase
            }
        }
        run {
            if (layoutId == 0) return@run
            val candidateFlag =
                StateRegistry.cache.getEntry(layoutId) ?: LayoutFlag.Padding
            setLayoutFlag(candidateFlag, force)
            // computePhase reads all groups, so a later source inherits an earlier result.
            // Example: a layout miss (Padding) gives Destroyed; an activity Resumed afterwards
            // still computes Destroyed, 4 >= 4, so Resumed becomes the cause.
            val candidatePhase = computePhase()
            if (candidatePhase.code >= recordedPhase.code) {
                recordedCause = candidateFlag
                recordedPhase = candidatePhase
            }
        }
        run {
            if (activityHash == 0) return@run
            val candidateFlag =
                StateRegistry.cache.getActivityFlag(activityHash) ?: ActivityFlag.Destroyed
            setActivityFlag(candidateFlag, force)
            val candidatePhase = computePhase()
            if (candidatePhase.code >= recordedPhase.code) {
                recordedCause = candidateFlag
            }
        }
        // Each set call above already ran updatePhase with its own event, so with force this call
        // reports again with previous equal to current.
        updatePhase(recordedCause, force)
    }

    fun refreshPhase() {
        refresh(false)
    }

    /**
     * A view counts only while not collected; the activity and layout count by nonzero keys.
     */
    fun isAlive(): Boolean {
        val view = viewRef?.get() != null
        val layout = layoutId != 0
        val alive = activityHash != 0 || view || layout
        return alive
    }

    fun startListening() {
        // Set before refresh(true) so the forced refresh reaches the listeners.
        listening = true
        val view = viewRef?.get()
        if (view != null) {
            attachListener = ViewAttachListener(this)
            view.addOnAttachStateChangeListener(attachListener)
        }
        refresh(true)
    }

    fun detach() {
        // Removed before viewRef is cleared, since viewRef is the only path to the view.
        // activityHash and layoutId stay, so those sources still count.
        viewRef?.get()?.removeOnAttachStateChangeListener(attachListener)
        viewRef = null
        attachListener = null
        listening = false
    }

    /**
     * Codes rise from Active to Destroyed so refresh can rank phases by comparing them.
     */
    sealed class Level(val code: Int) {
        object Active : Level(1 shl 0)

        object Inactive : Level(1 shl 1)

        object Destroyed : Level(1 shl 2)
    }

    open class Flags(val code: Int) {
        /**
         * Returns a plain Flags whose code is the OR of both, so one value can cover several
         * groups.
         */
        fun merge(other: Flags) = Flags(other.code or code)
    }

    sealed class ActivityFlag(code: Int) : Flags(code) {
        object Created : ActivityFlag(1 shl 0)

        object Started : ActivityFlag(1 shl 1)

        object Resumed : ActivityFlag(1 shl 2)

        object Paused : ActivityFlag(1 shl 3)

        object Stopped : ActivityFlag(1 shl 4)

        object Destroyed : ActivityFlag(1 shl 5)
    }

    sealed class WindowFlag(code: Int) : Flags(code) {
        object Attached : WindowFlag(1 shl 8)

        object Detached : WindowFlag(1 shl 9)
    }

    sealed class LayoutFlag(code: Int) : Flags(code) {
        object Left : LayoutFlag(1 shl 12)

        object Right : LayoutFlag(1 shl 13)

        object Top : LayoutFlag(1 shl 14)

        object Bottom : LayoutFlag(1 shl 15)

        object Center : LayoutFlag(1 shl 16)

        object Stretch : LayoutFlag(1 shl 17)

        object Baseline : LayoutFlag(1 shl 18)

        object Fit : LayoutFlag(1 shl 19)

        object Fixed : LayoutFlag(1 shl 20)

        object Margin : LayoutFlag(1 shl 21)

        object Padding : LayoutFlag(1 shl 22)
    }
}
