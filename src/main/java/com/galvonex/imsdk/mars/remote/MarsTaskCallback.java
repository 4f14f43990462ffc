/*
 * Carries the five task calls between the Mars service and a task over Binder. Stub is the
 * receiving side: onTransact checks the interface token, reads the arguments in a fixed order,
 * calls the abstract method and writes the reply. Proxy is the sending side for a binder that is
 * not local: each method writes the token and arguments, transacts with the matching code and
 * reads the reply. Both sides must agree on the code numbers and on the order of the written
 * values.
 */
package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of one Mars task as the Mars service sees it: its properties, its request
 * bytes, and the task's start, response and end.
 */
public interface MarsTaskCallback extends IInterface {

    abstract class MarsTaskCallbackStub extends Binder implements MarsTaskCallback {
        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsTaskCallback";

        public MarsTaskCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when it is local and wraps any other binder in a Proxy, so a
         * non-null binder always yields a MarsTaskCallback.
         */
        public static MarsTaskCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MarsTaskCallback) {
                return (MarsTaskCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 to 5 are getProperties, startTask, getRequestBytes, onResponse and onTaskEnd.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without checking a token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 5 go to Binder's default handling before the token check, so
            // enforceInterface runs only for the five task calls.
            if (code < 1 || code > 5) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws when the caller wrote a different interface token; Proxy.request writes
            // DESCRIPTOR first.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    Bundle properties = getProperties();
                    // The no-exception header must come before each result, because Proxy.call
                    // reads it with readException before the caller reads the value.
                    reply.writeNoException();
                    reply.writeBundle(properties);
                    break;
                case 2:
                    startTask(data.readInt());
                    reply.writeNoException();
                    break;
                case 3:
                    byte[] request = getRequestBytes();
                    reply.writeNoException();
                    reply.writeByteArray(request);
                    break;
                case 4:
                    int result = onResponse(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                default:
                    // The three ints are read in the order that Proxy.onTaskEnd writes them. For
                    // onTaskEnd(7, 1, 42) the parcel holds the token, then 7, 1 and 42, and they
                    // are read back as taskId 7, errType 1 and errCode 42.
                    onTaskEnd(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        private static class Proxy implements MarsTaskCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Recycles the request parcel in every case and the reply only on failure; on success
             * the caller owns the reply and must recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the remote side wrote in place of the
                    // no-exception header.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public Bundle getProperties() throws RemoteException {
                Parcel reply = call(1, request());
                try {
                    // Reads with this class's loader so the Bundle's contents can be unparcelled.
                    return reply.readBundle(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void startTask(int taskId) throws RemoteException {
                Parcel data = request();
                data.writeInt(taskId);
                // Calls that return no result still recycle the reply at once.
                call(2, data).recycle();
            }

            @Override
            public byte[] getRequestBytes() throws RemoteException {
                Parcel reply = call(3, request());
                try {
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int onResponse(byte[] buf) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(buf);
                Parcel reply = call(4, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onTaskEnd(int taskId, int errType, int errCode) throws RemoteException {
                Parcel data = request();
                data.writeInt(taskId);
                data.writeInt(errType);
                data.writeInt(errCode);
                call(5, data).recycle();
            }
        }
    }

    Bundle getProperties() throws RemoteException;

    void startTask(int taskId) throws RemoteException;

    byte[] getRequestBytes() throws RemoteException;

    int onResponse(byte[] buf) throws RemoteException;

    void onTaskEnd(int taskId, int errType, int errCode) throws RemoteException;
}
