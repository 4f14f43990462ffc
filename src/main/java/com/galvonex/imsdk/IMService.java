/*
 * Declares the calls the IM service accepts: observer subscription, sending task requests, the
 * push listener, session setup, cancelling all, and the push and debug switches. Stub attaches
 * itself under its descriptor so that asInterface can find it again through queryLocalInterface.
 */
package com.galvonex.imsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the IM service (IMServiceNative): requests, push observers and the session.
 * The service runs in the app's process, so the binder is used as a local interface.
 */
public interface IMService extends IInterface {

    abstract class Stub extends Binder implements IMService {
        private static final String DESCRIPTOR = "com.galvonex.imsdk.IMService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and for any binder whose local interface is not an
         * IMService, such as a binder from another process, because no proxy is built here.
         */
        public static IMService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMService ? (IMService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void subscribe(PushMessage2 command) throws RemoteException;

    void unsubscribe(PushMessage2 command) throws RemoteException;

    void sendRequest(IRemoteTask task, Bundle options) throws RemoteException;

    void setPushListener(PushListener listener) throws RemoteException;

    void setSession(String sessionId, String token, String userAgent, boolean enablePush) throws RemoteException;

    void cancelAll() throws RemoteException;

    void setPushEnabled(boolean pushEnabled) throws RemoteException;

    void setDebugMode(boolean enable) throws RemoteException;
}
