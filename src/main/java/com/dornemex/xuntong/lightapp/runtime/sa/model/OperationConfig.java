/*
 * Keeps a list of BroadcastListener objects. Callers add and remove listeners, and handleIntent
 * passes each broadcast to every listener registered at that moment, in the order they were added.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.model;

import android.content.Context;
import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.listener.BroadcastListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the operations that wait for a broadcast reaching the web container and hands it to them.
 */
public class OperationConfig {

    private final List<BroadcastListener> listeners = new ArrayList<>();

    public synchronized void addBroadcastListener(BroadcastListener listener) {
        // A null listener, or one already in the list, is ignored, so each listener hears a given
        // broadcast only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeBroadcastListener(BroadcastListener listener) {
        listeners.remove(listener);
    }

    public void handleIntent(Context context, Intent intent) {
        List<BroadcastListener> copy;
        synchronized (this) {
            // Copies the list under the lock so that a listener can remove itself or others inside
            // onReceive without a ConcurrentModificationException. The listener calls then run
            // outside the lock.
            copy = new ArrayList<>(listeners);
        }
        for (BroadcastListener listener : copy) {
            listener.onReceive(context, intent);
        }
    }

    public synchronized void release() {
        listeners.clear();
    }
}
