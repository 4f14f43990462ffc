package com.galvonex.imsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of an observer of pushed commands: it names the commands it takes and
 * receives each one with its JSON payload. The IM services run in the app's process, so the stub
 * is handed over as a local interface.
 */
public interface PushMessage2 extends IInterface {

    abstract class PushObserverStub extends Binder implements PushMessage2 {
        private static final String DESCRIPTOR = "com.galvonex.imsdk.PushMessage2";

        public PushObserverStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PushMessage2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PushMessage2 ? (PushMessage2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onPushMessage(String cmd, String payload) throws RemoteException;

    boolean isTopicSubscribed(String topic) throws RemoteException;
}
