/*
 * Keeps a list of listener clients and fans typed events out to them. Subclasses decide how each
 * event type maps onto a client call (notifyClient) and what main-thread messages do (onMessage).
 * dispatch, register and unregister all synchronize on the dispatcher and first drop any null
 * entries. The list is compared by identity, so one object is never registered twice.
 */
package com.melvenix.android.bizservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：支持多个客户端的事件分发器。
 */
public abstract class ClientDispatcher<Client, Type> {

    protected List<Client> clients = Collections.synchronizedList(new LinkedList<Client>());

    /**
     * Empty marker type that subclasses extend with their own callback methods.
     */
    public static interface Listener {

    }

    /**
     * Handler bound to the main looper; any message posted to it reaches onMessage on the main
     * thread.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    };

    protected abstract void onMessage(Message msg);

    protected abstract void notifyClient(Client client, Type type, Object... objects);

    /**
     * Walks from the end so removing index i does not shift entries still to be visited.
     */
    private void removeNullClients(List<Client> clients) {
        int size = clients.size();
        for (int i = size - 1; i >= 0; i--) {
            if (clients.get(i) == null) {
                clients.remove(i);
            }
        }
    }

    protected synchronized void dispatch(Type type, Object... objects) {
        removeNullClients(clients);

        int size;

        // 倒序遍历，回调中客户端可能被移除，越界的下标跳过
        for (int i = clients.size() - 1; i >= 0; i--) {
            // The size is re-read every pass because notifyClient may unregister clients. Example:
            // with 3 clients, if client 2's callback removes two others, the size becomes 1; i=1
            // is then skipped and i=0 is still notified.
            size = clients.size();
            if (size == 0) {
                return;
            } else if (i > --size) {
                continue;
            } else {
                // notifyClient runs on the thread that called dispatch, not on mUiHandler.
                notifyClient(clients.get(i), type, objects);
            }
        }
    }

    /**
     * Null is ignored, and a client already present (same reference) is not added again.
     */
    public synchronized void register(Client client) {
        if (client == null) {
            return;
        }

        removeNullClients(clients);

        for (int i = clients.size() - 1; i >= 0; i--) {
            if (clients.get(i) == client) {
                return;
            }
        }
        clients.add(client);
    }

    /**
     * Removes only the first match found from the end; a client that is not registered leaves the
     * list unchanged.
     */
    public synchronized void unregister(Client client) {
        removeNullClients(clients);

        for (int i = clients.size() - 1; i >= 0; i--) {
            if (clients.get(i) == client) {
                clients.remove(i);
                return;
            }
        }
    }
}
