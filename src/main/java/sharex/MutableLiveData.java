/*
 * LiveData subclass whose overrides make postValue and setValue public; both only call the base
 * methods.
 */
package sharex;

import android.arch.lifecycle.LiveData;

public class MutableLiveData<T> extends LiveData<T> {
    public MutableLiveData() {
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
