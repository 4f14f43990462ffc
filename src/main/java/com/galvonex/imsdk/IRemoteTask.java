package com.galvonex.imsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of a task sent to the IM service: the service reads its properties and
 * delivers the serialized response bytes back to it.
 */
public interface IRemoteTask extends IInterface {

    abstract class RemoteTaskStub extends Binder implements IRemoteTask {
        private static final String DESCRIPTOR = "com.galvonex.imsdk.IRemoteTask";

        public RemoteTaskStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteTask asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteTask ? (IRemoteTask) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    Bundle getProperties() throws RemoteException;

    void onDataReceived(byte[] data) throws RemoteException;
}
