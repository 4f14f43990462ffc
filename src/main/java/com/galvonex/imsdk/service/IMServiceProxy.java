/*
 * Client side of the IPC link. A static instance binds IMServiceNative and forwards session,
 * push-listener, subscription, push-enable and debug calls to the remote IMService. While no
 * binder is held, these calls start and bind the service instead of forwarding. Only initSession's
 * values are stored for later. registerPushListener and sendMessage return false in that case, and
 * the push and debug flags are lost. On connect, onServiceConnected replays the stored session,
 * pendingCommands and the pushListener field. appContext and instance must be set before any call,
 * because every bind uses them.
 */
package com.galvonex.imsdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galvonex.imsdk.IMService;
import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.PushMessage2;
import com.galvonex.imsdk.task.BaseTask;

import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * ipc client
 * 执行逻辑
 */

public class IMServiceProxy implements ServiceConnection {

    /**
     * Set by IMServiceNative.onCreate; every start and bind goes through it.
     */
    public static Context appContext;
    /**
     * Passed as the ServiceConnection to every bindService, even when a method runs on another
     * object, so connection callbacks always land on this instance; enqueue also reads it.
     */
    public static IMServiceProxy instance;
    /**
     * Not assigned in this class; while it is null, enqueue drops tasks and cancelAll skips the
     * local clear.
     */
    private PriorityBlockingQueue<BaseTask> pendingQueue;
    /**
     * Subscribed again on each connect; unsubscribed one by one and then cleared on disconnect.
     */
    public Set<PushMessage2> pendingCommands;
    private IMService remoteService;
    private ConnectionListener listener;
    /**
     * Sent to the remote service on every connect, even when null.
     */
    public PushListener pushListener;
    private String sessionId;
    private String token;
    private String userAgent;
    private boolean openPushService;
    /**
     * Becomes true in initSession, so onServiceConnected sends the stored session only once one
     * exists.
     */
    private boolean sessionSet;

    /**
     * Static, so it needs instance set before the first call; the task is silently dropped while
     * the queue is null.
     */
    public static void enqueue(BaseTask task) {
        if (instance.pendingQueue == null) {
            return;
        }
        instance.pendingQueue.offer(task);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void initSession(String sessionId, String token, String userAgent, boolean openPushService) {
        // The values are stored before the binder check so that, if a bind has to start,
        // onServiceConnected can send them once the connection arrives.
        this.sessionId = sessionId;
        this.token = token;
        this.userAgent = userAgent;
        this.openPushService = openPushService;
        this.sessionSet = true;
        try {
            if (remoteService == null) {
                Intent sv = new Intent(appContext, IMServiceNative.class);
                // Starting the service before binding keeps it alive after the binding is
                // released.
                appContext.startService(sv);
                // A failed bind is only logged; the session stays stored, waiting for a later
                // successful connection.
                if (!appContext.bindService(sv, instance, Context.BIND_AUTO_CREATE)) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
            } else {
                remoteService.setSession(sessionId, token, userAgent, openPushService);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the local queue first, then the service's result and sync-request queues; with no
     * binder only the local clear runs.
     */
    public void cancelAll() {
        if (pendingQueue != null) {
            pendingQueue.clear();
        }
        try {
            if (remoteService == null)
                return;
            remoteService.cancelAll();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the pushListener field and is never saved into it, so on the bind path
     * this listener is not applied later; the method then returns false.
     */
    public boolean registerPushListener(PushListener pushListener) {
        try {
            if (remoteService == null) {
                Intent sv = new Intent(appContext, IMServiceNative.class);
                appContext.startService(sv);
                if (!appContext.bindService(sv, instance, Context.BIND_AUTO_CREATE)) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
                return false;
            } else {
                remoteService.setPushListener(pushListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Forwards the message as a remote subscribe; with no binder it returns false and the message
     * is neither stored nor added to pendingCommands.
     */
    public boolean sendMessage(PushMessage2 message) {
        try {
            if (remoteService == null) {
                Intent sv = new Intent(appContext, IMServiceNative.class);
                appContext.startService(sv);
                if (!appContext.bindService(sv, instance, Context.BIND_AUTO_CREATE)) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
                return false;
            } else {
                remoteService.subscribe(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * With no binder the requested flag is discarded and only a bind is started.
     */
    public void setPushEnabled(boolean pushEnabled) {
        try {
            if (remoteService == null) {
                Intent sv = new Intent(appContext, IMServiceNative.class);
                appContext.startService(sv);
                if (!appContext.bindService(sv, instance, Context.BIND_AUTO_CREATE)) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
            } else {
                remoteService.setPushEnabled(pushEnabled);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            remoteService = IMService.Stub.asInterface(service);
            if (sessionSet) {
                remoteService.setSession(sessionId, token, userAgent, openPushService);
            }
            if (pendingCommands != null) {
                for (PushMessage2 command : pendingCommands) {
                    remoteService.subscribe(command);
                }
            }
            if (listener != null) {
                // 0: connected
                listener.onStateChanged(0);
            }
            remoteService.setPushListener(pushListener);
        } catch (Exception e) {
            remoteService = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        try {
            if (pendingCommands != null) {
                for (PushMessage2 command : pendingCommands) {
                    try {
                        remoteService.unsubscribe(command);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingCommands.clear();
            }
            if (listener != null) {
                // 1: disconnected
                listener.onStateChanged(1);
            }
            if (remoteService != null) {
                remoteService.setPushListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try so the binder reference is dropped whatever failed above.
        remoteService = null;
    }

    /**
     * As with setPushEnabled, the debug flag is lost when no binder is held.
     */
    public void setDebugMode(boolean enable) {
        try {
            if (remoteService == null) {
                Intent sv = new Intent(appContext, IMServiceNative.class);
                appContext.startService(sv);
                if (!appContext.bindService(sv, instance, Context.BIND_AUTO_CREATE)) {
                    Log.e("IMServiceProxy", "remote service bind failed");
                }
            } else {
                remoteService.setDebugMode(enable);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
