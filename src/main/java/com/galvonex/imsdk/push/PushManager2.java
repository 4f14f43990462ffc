/*
 * Singleton that receives the events of the push connection that ImLogger opens and passes them
 * on. Opening and closing set the shared connect state in StringResolver and notify each
 * registered PushListener. Incoming text is parsed for its cmd and handed to the PushMessage2
 * observers that subscribe to that cmd. Outgoing queries go out through ImLogger.send.
 */
package com.galvonex.imsdk.push;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.PushMessage2;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The push session: its open token, the observers of pushed commands and the connection
 * listeners. Messages that arrive on the push connection go to each observer that takes their
 * "cmd"; queries go out on the connection.
 */
public class PushManager2 implements ConnectListener {

    private static final PushManager2 instance = new PushManager2();

    /**
     * Copy-on-write sets iterate over a snapshot, so the loops below can remove dead listeners
     * while iterating; registering the same object twice keeps only one entry.
     */
    private final Set<PushMessage2> observers = new CopyOnWriteArraySet<>();
    private final Set<PushListener> listeners = new CopyOnWriteArraySet<>();
    private String openToken;
    private boolean debug;

    public static PushManager2 getInstance() {
        return instance;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void register(PushMessage2 observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void unregister(PushMessage2 observer) {
        observers.remove(observer);
    }

    public void register(PushListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The query is dropped without notice when ImLogger has no connector yet.
     */
    public void sendQuery(String query) {
        if (debug) {
            ImLogger.log("PushManager2", "sendQuery: " + query);
        }
        ImLogger.send(query);
    }

    @Override
    public void onSuccess() {
        // ImLogger treats state 0 as open: startPush returns early and sendPing sends a ping
        // instead of reconnecting.
        StringResolver.setConnectState(0);
        for (PushListener listener : listeners) {
            try {
                listener.onConnected();
            } catch (DeadObjectException e) {
                listeners.remove(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClosed(String reason) {
        // With state -1, the next sendPing calls startPush to open the connection again.
        StringResolver.setConnectState(-1);
        for (PushListener listener : listeners) {
            try {
                listener.onDisconnected();
            } catch (DeadObjectException e) {
                listeners.remove(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error) {
        ImLogger.log("PushManager2", "onError: " + error);
    }

    @Override
    public void onMessage(String text) {
        String cmd;
        try {
            // Text that is not a JSON object is logged and dropped; a missing cmd gives an empty
            // string.
            cmd = new JSONObject(text).optString("cmd");
        } catch (Exception e) {
            ImLogger.log("PushManager2", "not a push: " + text);
            return;
        }
        // Pong replies to sendPing are consumed here and reach no observer.
        if ("pong".equals(cmd)) {
            ImLogger.handlePong();
            return;
        }
        if (TextUtils.isEmpty(cmd)) {
            return;
        }
        for (PushMessage2 observer : observers) {
            try {
                // Each observer decides by cmd: a message whose cmd is msg reaches every observer
                // subscribed to msg, with the full JSON text as payload.
                if (observer.isTopicSubscribed(cmd)) {
                    observer.onPushMessage(cmd, text);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
