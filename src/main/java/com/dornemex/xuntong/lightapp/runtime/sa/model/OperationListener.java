package com.dornemex.xuntong.lightapp.runtime.sa.model;

import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the operations that wait for an activity result and hands each result to them.
 */
public class OperationListener {

    private final List<ActivityResultListener> listeners = new ArrayList<>();

    public synchronized void addActivityResultListener(ActivityResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeActivityResultListener(ActivityResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * An operation that has answered the page waits for no result any more.
     */
    public void onResponded(ActivityResultListener listener) {
        removeActivityResultListener(listener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        List<ActivityResultListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        boolean handled = false;
        for (ActivityResultListener listener : copy) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                handled = true;
            }
        }
        return handled;
    }

    public synchronized void release() {
        listeners.clear();
    }
}
