/*
 * Extends MutableLiveData so setValue can be called from any thread: it applies the value directly
 * on the main looper and posts it otherwise. The observe helpers first clear the current value
 * with postNullValue and then register null-skipping observers, so a new observer receives only
 * values set after it subscribes.
 */
package com.galvonex.livedata;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * 说   明：可在任意线程设置数据的 LiveData，并提供忽略空数据的观察方式<br/>
 */
public class ThreadMutableLiveData<T> extends MutableLiveData<T> {
    private T cachedValue;

    /**
     * 观察给定的数据，但不会立即收到通知<br/>
     * （仅有数据发生改变时才收到通知）
     */
    public void observeEntity(LifecycleOwner owner, EntityObserver<T> observer) {
        // Clearing first keeps the new observer from getting the stale value when it registers.
        // The null also reaches existing observers, and this.observe dispatches to a subclass
        // override such as FilterLiveData's.
        postNullValue();
        this.observe(owner, observer);
    }

    /**
     * 观察数据，不会立即收到通知<br/>
     * （每次数据变为非空值时都收到通知）
     */
    public void observeValue(LifecycleOwner owner, ValueObserver<T> observer) {
        postNullValue();
        this.observeRawValue(owner, observer);
    }

    /**
     * 观察给定的数据，且不会立即收到通知<br/>
     * （仅有数据发生的改变才收到通知，且不会自动清除消息数据）
     */
    public void observeEntityForever(EntityObserver<T> observer) {
        postNullValue();
        this.observeForever(observer);
    }

    /**
     * 观察原始数据（忽略空数据）
     */
    public void observeRawValue(LifecycleOwner owner, ValueObserver<T> valueObserver) {
        // ValueObserver is not a LiveData Observer, so it is adapted here. Calling super.observe
        // bypasses any subclass override of observe.
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (value == null) {
                    return;
                }

                valueObserver.onChanged(value);
            }
        });
    }

    /**
     * 发送空数据，清除当前值，使新的观察者不会收到旧数据
     */
    public void postNullValue() {
        // 检查当前是否在主线程中
        Looper currLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        boolean isMainLooper = mainLooper.equals(currLooper);
        if (isMainLooper) {
            super.setValue(null);
        } else {
            super.postValue(null);
        }
    }

    public boolean setValueIfChanged(T value) {
        // Compares references rather than using equals, so an equal but distinct object still
        // counts as a change and is set.
        if (getValue() != value) {
            setValue(value);
            return true;
        }
        return false;
    }

    @Deprecated
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        if (value != null) {
            cachedValue = value;
        }

        // 检查当前是否在主线程中
        Looper currLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        boolean isMainLooper = mainLooper.equals(currLooper);
        if (isMainLooper) {
            // On the main looper the value is delivered at once. Elsewhere, postValue hands it to
            // the main thread later, and if several posts happen before it runs, only the last is
            // kept.
            super.setValue(value);
        } else {
            super.postValue(value);
        }
    }

    /**
     * 数据观察者
     */
    public interface ValueObserver<T> {
        void onChanged(T t);
    }

    /**
     * 只接收非空数据的观察者
     */
    public static abstract class EntityObserver<T> implements Observer<T> {
        protected abstract void onNonNullChanged(T data);

        @Override
        public final void onChanged(T t) {
            if (t == null) {
                return;
            }

            onNonNullChanged(t);
        }
    }
}
