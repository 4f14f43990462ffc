/*
 * Tracks whether the app has any started activity and keeps a registry of live activities. Once
 * register has hooked it into the Application lifecycle, onActivityStarted and onActivityStopped
 * move a shared counter. The step from 0 to 1 calls every listener's onForeground, and the step
 * from 1 to 0 calls onBackground; each passes the activity whose callback caused the step.
 * onActivityCreated and onActivityDestroyed add and drop entries in the name-keyed map that
 * getActivitiesByName exposes, and getInstance lazily creates the one shared tracker.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityForegroundTracker instance;

    /**
     * Started minus stopped activities. Example: A starts (1, foreground fires), B starts (2), A
     * stops (1), B stops (0, background fires).
     */
    private int mCount = 0;
    /**
     * Insertion ordered, so listeners are told in the order they were added; adding the same
     * listener twice keeps one entry.
     */
    private Set<ForegroundListener> callbacks = new LinkedHashSet<>();
    /**
     * Activities created and not yet destroyed, by simple class name, oldest first.
     */
    private final Map<String, List<Activity>> activitiesByName = new HashMap<>();

    public static ActivityForegroundTracker getInstance() {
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
        // Returns this so getInstance().register(app) can chain; until it runs, no lifecycle
        // events reach the tracker.
        return this;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Keyed by simple name, so two classes with the same simple name in different packages
        // share one list.
        String name = activity.getClass().getSimpleName();
        List<Activity> list = activitiesByName.get(name);
        if (list == null) {
            list = new ArrayList<>();
            activitiesByName.put(name, list);
        }
        list.add(activity);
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
        String name = activity.getClass().getSimpleName();
        List<Activity> list = activitiesByName.get(name);
        if (list != null) {
            list.remove(activity);
            // Dropping an emptied list keeps the rule that a name with no live activity is absent
            // from the map.
            if (list.isEmpty()) {
                activitiesByName.remove(name);
            }
        }
    }

    /**
     * The live activities by simple class name; a name without live activity is absent.
     */
    public Map<String, List<Activity>> getActivitiesByName() {
        // Returns the live map itself, so callers see later changes, and anything they change
        // alters the tracker's state.
        return activitiesByName;
    }

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
