/*
 * Base class for forwarding events to clients that are held only by weak reference, so a client
 * that is no longer reachable elsewhere can be garbage collected. notifyListeners, register and
 * unregister lock the instance, and each prunes collected entries first. A subclass maps event
 * types to client calls in dispatchEvent and handles main-looper messages in handleUiMessage.
 */
package com.melvenix.android.ui.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 弱引用事件转发器 注册后需要 unregister
 */
public abstract class WeakRefModel<Client, Type> {

    public interface WeakRefListenerMarker {}

    /**
     * The list is private, so subclasses reach clients only through notifyListeners and
     * dispatchEvent.
     */
    private List<WeakReference<Client>> listeners = Collections.synchronizedList(new LinkedList<WeakReference<Client>>());

    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleUiMessage(msg);
        }
    };

    private void removeClearedRefs(List<WeakReference<Client>> l) {
        for (int i = l.size() - 1; i >= 0; i--) {
            // Drops both null entries and references whose client has been collected.
            if (l.get(i) == null || null == l.get(i).get()) {
                l.remove(i);
            }
        }
    }

    protected abstract void dispatchEvent(Client client, Type type, Object... obj);

    protected synchronized void notifyListeners(Type type, Object... obj) {
        removeClearedRefs(listeners);
        // The loop runs backward with size guards, so a client that unregisters during dispatch
        // does not cause an index error.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.size() == 0) {
                break;
            }

            if (i > listeners.size() - 1) {
                continue;
            }

            // A reference could be cleared after pruning, so a null client is skipped here.
            Client client = listeners.get(i).get();
            if (client != null) {
                dispatchEvent(client, type, obj);
            }
        }
    }

    protected abstract void handleUiMessage(Message msg);

    public synchronized void register(Client c) {
        if (c == null) {
            return;
        }
        removeClearedRefs(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Client client = listeners.get(i).get();
            // Clients are compared by identity, so each client instance is registered at most
            // once.
            if (client == c) {
                return;
            }
        }
        listeners.add(new WeakReference<Client>(c));
    }

    public synchronized void unregister(Client c) {
        removeClearedRefs(listeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            // Only the first match from the end is removed, because register never stores a client
            // twice.
            if (listeners.get(i).get() == c) {
                listeners.remove(i);
                return;
            }
        }
    }
}
