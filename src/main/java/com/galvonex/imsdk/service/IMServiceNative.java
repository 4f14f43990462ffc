/*
 * Android service that hosts the IPC endpoint. onCreate builds a ServiceStub, which starts its
 * worker threads, and every IMService call here is forwarded to that stub. onBind and asBinder
 * return the same stub, so remote clients and in-process callers reach one instance. Creation also
 * publishes the application context to IMServiceProxy and sets SyncEngine.initialized. The
 * forwarding methods dereference serviceStub, so they need onCreate to have run first.
 */
package com.galvonex.imsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvonex.imsdk.IMService;
import com.galvonex.imsdk.IRemoteTask;
import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.PushMessage2;
import com.galvonex.imsdk.core.SyncEngine;

public class IMServiceNative extends Service implements IMService {

    /**
     * Null until onCreate assigns it.
     */
    private ServiceStub serviceStub;

    @Override
    public void subscribe(PushMessage2 command) throws RemoteException {
        serviceStub.subscribe(command);
    }

    @Override
    public void sendRequest(IRemoteTask task, Bundle options) throws RemoteException {
        serviceStub.sendRequest(task, options);
    }

    @Override
    public void setPushListener(PushListener listener) throws RemoteException {
        serviceStub.setPushListener(listener);
    }

    @Override
    public IBinder asBinder() {
        return serviceStub;
    }

    @Override
    public void unsubscribe(PushMessage2 command) throws RemoteException {
        serviceStub.unsubscribe(command);
    }

    @Override
    public void setSession(String sessionId, String token, String userAgent, boolean enablePush) throws RemoteException {
        serviceStub.setSession(sessionId, token, userAgent, enablePush);
    }

    @Override
    public void cancelAll() throws RemoteException {
        serviceStub.cancelAll();
    }

    @Override
    public void setPushEnabled(boolean pushEnabled) throws RemoteException {
        serviceStub.setPushEnabled(pushEnabled);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return serviceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Constructing the stub starts its send and request threads.
        serviceStub = new ServiceStub();
        // IMServiceProxy uses appContext for every startService and bindService call.
        IMServiceProxy.appContext = getApplicationContext();
        //标记IMSDK初始化完成
        SyncEngine.initialized = true;
    }

    @Override
    public void setDebugMode(boolean enable) throws RemoteException {
        serviceStub.setDebugMode(enable);
    }
}
