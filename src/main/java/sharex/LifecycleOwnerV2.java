package sharex;

import android.arch.lifecycle.LifecycleRegistry;

/**
 * An owner whose lifecycle is a LifecycleRegistry that LifecycleFragment drives.
 */
public interface LifecycleOwnerV2 {
    LifecycleRegistry getLifecycle();
}
