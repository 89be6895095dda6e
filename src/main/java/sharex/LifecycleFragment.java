/*
 * Headless fragment added to an Activity that turns the framework fragment callbacks into
 * Lifecycle events for that activity. Each callback calls super first; for create, start and
 * resume it then notifies the optional lifecycleCallbacks, and then it forwards the matching
 * event. injectIfNeeded adds one instance per activity under a fixed tag.
 */
package sharex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

public class LifecycleFragment extends Fragment {
    /**
     * Receives only create, start and resume; it is cleared when the fragment is destroyed.
     */
    public LifecycleCallbacks lifecycleCallbacks;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatch(this.lifecycleCallbacks);
        dispatchEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchStart(this.lifecycleCallbacks);
        dispatchEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchResume(this.lifecycleCallbacks);
        dispatchEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchEvent(Lifecycle.Event.ON_DESTROY);
        // Cleared after ON_DESTROY so the fragment no longer holds the callbacks.
        this.lifecycleCallbacks = null;
    }

    /**
     * LifecycleOwnerV2 is checked first and returns at once, so an activity that is both kinds
     * gets each event only once. Any other activity gets nothing.
     */
    public final void dispatchEvent(Lifecycle.Event event) {
        Activity activity = getActivity();
        if (activity instanceof LifecycleOwnerV2) {
            ((LifecycleOwnerV2) activity).getLifecycle().handleLifecycleEvent(event);
            return;
        }
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            // A lifecycle that is not a LifecycleRegistry receives no event.
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    public final void dispatch(LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onCreate();
        }
    }

    public final void dispatchStart(LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onStart();
        }
    }

    public final void dispatchResume(LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onResume();
        }
    }

    interface LifecycleCallbacks {
        void onResume();

        void onStart();

        void onCreate();
    }

    public static void injectIfNeeded(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Because of the fixed tag, a second call for the same activity finds the existing
        // fragment and adds nothing.
        Fragment fragment = fragmentManager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag");
        if (fragment == null) {
            fragmentManager.beginTransaction().add(new LifecycleFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Runs the commit right away, so an immediate second call sees the fragment instead of
            // adding a duplicate.
            fragmentManager.executePendingTransactions();
        }
    }
}
