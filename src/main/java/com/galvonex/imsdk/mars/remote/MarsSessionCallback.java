/*
 * Carries session callbacks over Binder in the same stub-and-proxy form as the other remote
 * interfaces here. An object extending MarsSessionCallbackStub is passed as a binder, for example
 * through MarsService.registerSessionCallback. The receiving side rebuilds it with asInterface and
 * calls it through MarsSessionCallbackProxy, which sends codes 1 to 4 for onOpenSession,
 * onSessionUpdate, getSessionToken and getSessionInfo. onTransact decodes each code, calls the
 * method on the stub and writes back the int or string result where there is one.
 */
package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls through the proxy block the calling thread until the implementation returns.
 */
public interface MarsSessionCallback extends IInterface {
    /**
     * 此实现本地Java接口的桩。
     */
    public static abstract class MarsSessionCallbackStub extends Binder implements MarsSessionCallback {
        /**
         * Must match the token written by the proxy, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsSessionCallback";

        /**
         * 构造方法，调用attachInterface注册自身和接口描述符
         */
        public MarsSessionCallbackStub() {
            // Registering the descriptor lets asInterface in the same process return this object
            // without a proxy.
            this.attachInterface(this, DESCRIPTOR);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * 将IBinder对象转化为MarsSessionCallback类型。
         */
        public static MarsSessionCallback asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if ((binder == null)) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof MarsSessionCallback))) {
                return ((MarsSessionCallback) iInterface);
            }
            // Binders from another process get a new proxy on each call.
            return new MarsSessionCallbackProxy(binder);
        }

        /**
         * Fallback for proxies when the remote side does not handle a code; null unless
         * sDefaultImpl has been assigned.
         */
        public static MarsSessionCallback getDefaultImpl() {
            return MarsSessionCallbackProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    request.enforceInterface(DESCRIPTOR);
                    // Reads the int type, then the address string, in the order the proxy's
                    // onOpenSession writes them.
                    int sessionType = request.readInt();
                    String addr = request.readString();
                    int result = this.onOpenSession(sessionType, addr);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    request.enforceInterface(DESCRIPTOR);
                    // Both values are read as ints, matching the two writeInt calls in the proxy.
                    int sessionId = request.readInt();
                    int status = request.readInt();
                    this.onSessionUpdate(sessionId, status);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    request.enforceInterface(DESCRIPTOR);
                    String sessionToke = this.getSessionToken();
                    reply.writeNoException();
                    reply.writeString(sessionToke);
                    return true;
                }
                case 4: {
                    request.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int; any non-zero value becomes true, and the
                    // proxy writes 1 or 0.
                    boolean isUppercase = request.readInt() != 0;
                    String sessionInfo = this.getSessionInfo(isUppercase);
                    reply.writeNoException();
                    reply.writeString(sessionInfo);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, request, reply, flags);
        }


        /**
         * 远程Binder的本地代理。
         */
        private static class MarsSessionCallbackProxy implements MarsSessionCallback {

            /**
             * Remote binder that every call is sent through and that asBinder returns.
             */
            private IBinder mRemote;


            MarsSessionCallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public String getSessionInfo(boolean isUppercase) throws RemoteException {
                String result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the boolean as 1 for true and 0 for false for case 4.
                    request.writeInt(((isUppercase) ? (1) : (0)));

                    // Falls back to the default implementation only when transact reports code 4
                    // as unhandled and one is set.
                    if (!mRemote.transact(4, request, reply, 0)
                            && MarsSessionCallbackStub.getDefaultImpl() != null) {
                        return MarsSessionCallbackStub.getDefaultImpl().getSessionInfo(isUppercase);
                    }
                    // readException rethrows a remote failure before the string result is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
                return result;
            }


            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }


            @Override
            public void onSessionUpdate(int sessionId, int sessionStatus) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel root = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeInt(sessionId);
                    request.writeInt(sessionStatus);
                    // Sends code 2 and waits for the reply even though there is no result, so
                    // remote exceptions still surface.
                    if (!this.mRemote.transact(2, request, root, 0)
                            && MarsSessionCallbackStub.getDefaultImpl() != null) {
                        MarsSessionCallbackStub.getDefaultImpl().onSessionUpdate(sessionId, sessionStatus);
                        return;
                    }
                    root.readException();
                } finally {
                    root.recycle();
                    request.recycle();
                }
            }


            /**
             * Sends only the token with code 3 and returns the string written back, which is null
             * when the implementation returned null.
             */
            @Override
            public String getSessionToken() throws RemoteException {
                String result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(3, request, reply, 0)
                            && MarsSessionCallbackStub.getDefaultImpl() != null) {
                        return MarsSessionCallbackStub.getDefaultImpl().getSessionToken();
                    }
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
                return result;
            }

            @Override
            public int onOpenSession(int activeLoginSessionType, String addr) throws RemoteException {
                int result;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeInt(activeLoginSessionType);
                    request.writeString(addr);

                    // Code 1 carries the session type and address; the int reply becomes the
                    // return value.
                    if (!mRemote.transact(1, request, reply, 0)
                            && MarsSessionCallbackStub.getDefaultImpl() != null) {
                        return MarsSessionCallbackStub.getDefaultImpl().onOpenSession(activeLoginSessionType, addr);
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
                return result;
            }


            /**
             * 默认实现，远程调用未被处理时使用
             */
            public static MarsSessionCallback sDefaultImpl;
        }


    }

    void onSessionUpdate(int sessionId, int sessionStatus) throws RemoteException;


    String getSessionToken() throws RemoteException;


    int onOpenSession(int activeLoginSessionType, String addr) throws RemoteException;


    String getSessionInfo(boolean isUppercase) throws RemoteException;
}
