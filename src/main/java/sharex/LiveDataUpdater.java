/*
 * Moves the pending value into the LiveData. It reads the pending slot and resets it to notSet
 * under the data lock, then calls setValue outside the lock.
 */
package sharex;

import android.arch.lifecycle.LiveData;

public class LiveDataUpdater implements Runnable {
    public final LiveData source;

    public LiveDataUpdater(LiveData source) {
        this.source = source;
    }

    @Override
    public void run() {
        Object newValue;
        synchronized (LiveData.getDataLock(source)) {
            newValue = LiveData.getPendingData(source);
            LiveData.setPendingData(source, LiveData.notSet());
        }

        source.setValue(newValue);
    }
}
