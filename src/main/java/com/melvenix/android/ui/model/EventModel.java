/*
 * Keeps one lazily created shared instance that forwards a posted event to listeners held by weak
 * reference. Listeners are looked up by the event's runtime class, and post holds the instance
 * lock for the whole dispatch.
 */
package com.melvenix.android.ui.model;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轻量级事件转发器
 */
public class EventModel {

    private static volatile EventModel instance = null;

    private final String TAG = "EventModel";
    private final boolean DEBUG = false;
    private Map<Class<?>, List<WeakReference<EventListener>>> listenersByClass = new HashMap<Class<?>, List<WeakReference<EventListener>>>();
    private final String classPrefix = "class ";

    public interface EventListener<AcceptEvent> {
        public void onEvent(AcceptEvent event);
    }


    /**
     * The volatile field and the second read inside the lock make sure only one instance is
     * created and that other threads see it fully built.
     */
    public static EventModel getInstance() {
        EventModel result = instance;
        if (result == null) {
            synchronized (EventModel.class) {
                result = instance;
                if (result == null) {
                    instance = result = new EventModel();
                }
            }
        }
        return result;
    }

    private void dispatch(Object event) {
        // The lookup uses the event's exact runtime class, so listeners filed under a superclass
        // or interface are not called. A null event throws NullPointerException here.
        if (listenersByClass.containsKey(event.getClass())) {
            List<WeakReference<EventListener>> listeners = listenersByClass.get(event.getClass());
            // Walking backward lets a cleared reference be removed in place without skipping the
            // entry before it.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                WeakReference<EventListener> ref = listeners.get(i);
                EventListener listener = ref.get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    listener.onEvent(event);
                }
            }
        }
    }

    public synchronized void post(Object event) {
        dispatch(event);
    }

}
