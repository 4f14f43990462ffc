/*
 * Delivers each non-null value once. Both observe and observeForever wrap the caller's observer so
 * it sees only non-null values, and the wrapper resets the stored value to null right after
 * delivery, so the same value is not handed out again on reactivation or to later observers.
 * Forever wrappers are stored by the caller's observer so removeObserver can unregister the
 * wrapper that LiveData actually holds.
 */
package com.galvonex.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

import com.galvonex.log.Logger;

/**
 * 说   明：过滤空消息<br/>
 */
public class FilterLiveData<T> extends ThreadMutableLiveData<T> {
    private static final String TAG = "FilterLiveData";
    private final Map<Observer<? super T>, Observer<T>> mForeverWrappers = new HashMap<>();

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (value != null) {
                    observer.onChanged(value);
                    // This calls ThreadMutableLiveData's setValue, so the reset is posted when it
                    // is not on the main thread.
                    FilterLiveData.super.setValue(null);
                }
            }
        });
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        Observer<T> wrapper = new Observer<T>() {
            @Override
            public void onChanged(T value) {
                Logger.d(TAG, "onChanged: inner forever = " + value);
                if (value != null) {
                    observer.onChanged(value);
                    FilterLiveData.super.setValue(null);
                }
            }
        };
        mForeverWrappers.put(observer, wrapper);
        super.observeForever(wrapper);
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        Observer<T> wrapper = mForeverWrappers.remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
    }
}
