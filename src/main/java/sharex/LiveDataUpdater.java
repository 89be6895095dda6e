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
        synchronized (LiveData.a(source)) {
            newValue = LiveData.b(source);
            LiveData.a(source, LiveData.a());
        }

        source.setValue(newValue);
    }
}
