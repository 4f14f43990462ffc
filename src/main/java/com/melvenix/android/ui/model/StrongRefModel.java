/*
 * Base class for forwarding events to registered clients that are held by strong reference. A
 * subclass supplies dispatchEvent, which maps an event type to a client call, and handleUiMessage
 * for messages sent to the main-looper handler. notifyListeners, register and unregister all lock
 * the instance, and each drops null entries before working on the list.
 */
package com.melvenix.android.ui.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 强引用事件转发器 注册后需要 unregister
 */
public abstract class StrongRefModel<Client, Type> {
    /**
     * Holds clients strongly, so a registered client stays reachable until unregister removes it.
     */
    protected List<Client> listeners = Collections.synchronizedList(new LinkedList<Client>());

    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    private void removeNullListeners(List<Client> l) {
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.get(i) == null) {
                l.remove(i);
            }
        }
    }

    protected abstract void dispatchEvent(Client client, Type type, Object... obj);

    protected synchronized void notifyListeners(Type type, Object... obj) {
        removeNullListeners(listeners);
        // The loop runs from the end. The size checks stop or skip when a callback shrinks the
        // list during dispatch, for example when a client unregisters itself on the same thread.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.size() == 0) {
                break;
            }

            if (i > listeners.size() - 1) {
                continue;
            }

            dispatchEvent(listeners.get(i), type, obj);
        }
    }

    protected abstract void handleUiMessage(Message msg);

    public synchronized void register(Client c) {
        if (c == null) {
            return;
        }
        removeNullListeners(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Client client = listeners.get(i);
            // Clients are compared by identity, so two equal but distinct clients are both kept.
            if (client == c) {
                return;
            }
        }
        listeners.add(c);
    }

    public synchronized void unregister(Client c) {
        removeNullListeners(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            // Register keeps each client at most once, so removing the first match from the end is
            // enough.
            if (listeners.get(i) == c) {
                listeners.remove(i);
                return;
            }
        }
    }
}
