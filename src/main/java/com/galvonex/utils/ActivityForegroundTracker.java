package com.galvonex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Counts activities that have started and not yet stopped. Going from 0 to 1 fires onForeground,
 * and going from 1 to 0 fires onBackground.
 */
public class ActivityForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityForegroundTracker instance;

    /**
     * The count is only correct if register runs before any activity starts.
     */
    private int mCount = 0;
    /**
     * Insertion order decides the notify order, and a listener added twice is notified once.
     * Adding or removing a listener from inside a callback throws ConcurrentModificationException.
     */
    private Set<ForegroundListener> callbacks = new LinkedHashSet<>();

    public static ActivityForegroundTracker getInstance() {
        // The instance is created lazily without locking, so call this from the main thread.
        if (instance == null) {
            instance = new ActivityForegroundTracker();
        }
        return instance;
    }

    public void addCallback(ForegroundListener callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ForegroundListener callback) {
        callbacks.remove(callback);
    }

    public ActivityForegroundTracker register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        return this;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCount++;
        if (mCount == 1 && !callbacks.isEmpty()) {
            for (ForegroundListener callback : callbacks) {
                callback.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
        if (mCount == 0 && !callbacks.isEmpty()) {
            for (ForegroundListener callback : callbacks) {
                callback.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
