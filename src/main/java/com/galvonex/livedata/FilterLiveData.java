package com.galvonex.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.galvonex.log.Logger;

/**
 * 说   明：过滤空消息<br/>
 */
public class FilterLiveData<T> extends ThreadMutableLiveData<T> {
    private static final String TAG = "FilterLiveData";

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // Each non-null value reaches the observer once and is then reset to null, so a later
        // observer doesn't receive it again. The wrapper drops that null.
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (value != null) {
                    observer.onChanged(value);
                    FilterLiveData.super.setValue(null);
                }
            }
        });
    }

    @Override
    public void observeForever(Observer<? super T> observer) {
        // Same one-shot delivery as observe, for observers without a lifecycle.
        super.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                Logger.d(TAG, "onChanged: inner forever = " + value);
                if (value != null) {
                    observer.onChanged(value);
                    FilterLiveData.super.setValue(null);
                }
            }
        });
    }
}
