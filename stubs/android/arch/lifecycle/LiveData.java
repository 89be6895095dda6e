/*
 * Stand-in for LiveData of android.arch.lifecycle:livedata-core, which is served only as an AAR.
 * Called members only: the value, and the pending value that postValue hands to the main thread
 * through sharex.LiveDataUpdater, with the static accessors that class reads it by.
 */
package android.arch.lifecycle;

import sharex.LiveDataUpdater;
import sharex.TaskExecutor;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Object dataLock = new Object();
    private volatile Object data = NOT_SET;
    private volatile Object pendingData = NOT_SET;

    public static Object notSet() {
        return NOT_SET;
    }

    public static Object getDataLock(LiveData<?> liveData) {
        return liveData.dataLock;
    }

    public static Object getPendingData(LiveData<?> liveData) {
        return liveData.pendingData;
    }

    public static void setPendingData(LiveData<?> liveData, Object pending) {
        liveData.pendingData = pending;
    }

    protected void postValue(T value) {
        boolean post;
        synchronized (dataLock) {
            post = pendingData == NOT_SET;
            pendingData = value;
        }
        if (post) {
            TaskExecutor.getInstance().postToMainThread(new LiveDataUpdater(this));
        }
    }

    public void setValue(T value) {
        data = value;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }
}
