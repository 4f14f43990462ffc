/*
 * Defines the Binder interface to a service that takes network tasks, push filters, session
 * callbacks and connection settings, split into a stub and a proxy in the usual AIDL pattern. A
 * client turns the service's IBinder into a MarsService with MarsServiceStub.asInterface and calls
 * it like a local object. MarsServiceProxy2 writes each call's arguments under transaction codes 1
 * to 13, and the service's subclass of MarsServiceStub decodes them in onTransact, calls the
 * matching abstract method and writes back any result. Callbacks and filters are sent as binders
 * and rebuilt on the receiving side through the asInterface methods of MarsTaskCallback,
 * MarsPushMessageFilter and MarsSessionCallback, which lets the service call back into the client.
 * The code numbers and the order of fields in each Parcel form the contract, so the switch in
 * onTransact and each proxy method must change together.
 */
package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method may throw RemoteException when called through the proxy, for example when the
 * service process has died.
 */
public interface MarsService extends IInterface {

    /**
     * Extended by the service-side implementation; the constructor registers it under DESCRIPTOR,
     * so asInterface returns it unwrapped to callers in the same process.
     */
    public static abstract class MarsServiceStub extends Binder implements MarsService {
        /**
         * Sent as the interface token by every proxy method and checked by enforceInterface in
         * each case of onTransact.
         */
        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsService";

        /**
         * 构造方法，调用attachInterface注册自身和接口描述符
         */
        public MarsServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将IBinder对象转化为MarsService类型。
         */
        public static MarsService asInterface(IBinder iBinder) {
            // A null binder yields null, which the callback and filter cases below pass straight
            // on to the implementation.
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local object that implements MarsService is returned as is, so in-process calls
            // skip Parcel encoding entirely.
            if ((iInterface != null) && (iInterface instanceof MarsService)) {
                return ((MarsService) iInterface);
            }
            // Any other binder, typically one from another process, is wrapped in a new proxy on
            // every call; the proxy holds nothing besides the binder.
            return new MarsServiceProxy2(iBinder);
        }

        /**
         * Fallback that proxies use when transact reports an unhandled code; null unless
         * MarsServiceProxy2.sDefaultImpl has been assigned.
         */
        public static MarsService getDefaultImpl() {
            return MarsServiceProxy2.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, reads arguments in the proxy's write order, calls
         * the abstract method on this object and writes a no-exception marker before any result.
         */
        @Override
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    request.enforceInterface(DESCRIPTOR);
                    // A null binder sent by the proxy arrives here as a null callback.
                    MarsTaskCallback callback = MarsTaskCallback.MarsTaskCallbackStub.asInterface(request.readStrongBinder());
                    Bundle extra = null;
                    // The proxy writes 1 before a Bundle and 0 in its place when none was given,
                    // so extra stays null when 0 is read.
                    if (0 != request.readInt()) {
                        extra = Bundle.CREATOR.createFromParcel(request);
                    }
                    int result;
                    // The int from the implementation goes back unchanged as the proxy's return
                    // value.
                    result = submitRequest(callback, extra);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    request.enforceInterface(DESCRIPTOR);
                    int taskId = request.readInt();
                    this.cancel(taskId);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    request.enforceInterface(DESCRIPTOR);
                    // Each call wraps the incoming binder in a new proxy, so the filter received
                    // here and the one received by case 4 for the same client filter are different
                    // objects.
                    MarsPushMessageFilter filter = MarsPushMessageFilter.MarsPushMessageFilterStub.asInterface(request.readStrongBinder());
                    this.registerPushFilter(filter);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    request.enforceInterface(DESCRIPTOR);
                    MarsPushMessageFilter filter = MarsPushMessageFilter.MarsPushMessageFilterStub.asInterface(request.readStrongBinder());
                    this.unregisterPushFilter(filter);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    request.enforceInterface(DESCRIPTOR);
                    // Session id is read as a long, then the token as a string.
                    long sessionId = request.readLong();
                    String sessionToken = request.readString();
                    this.updateSession(sessionId, sessionToken);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    request.enforceInterface(DESCRIPTOR);
                    // The flag is passed to setForeground unchanged.
                    int flag = request.readInt();
                    this.setForeground(flag);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    request.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token for this code.
                    this.onNetworkChange();
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    request.enforceInterface(DESCRIPTOR);
                    // Eight values are read in a fixed order, five strings, port and timeout as
                    // ints, then one more string, mirroring the writes in the proxy's connect.
                    String appId = request.readString();
                    String loginname = request.readString();
                    String appKey = request.readString();
                    String hostname = request.readString();
                    String loginProxy = request.readString();
                    int port = request.readInt();
                    int maxTimeout = request.readInt();
                    String resetKeyHost = request.readString();
                    this.connect(appId, loginname, appKey, hostname, loginProxy, port, maxTimeout, resetKeyHost);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    request.enforceInterface(DESCRIPTOR);
                    this.closeSession();
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    request.enforceInterface(DESCRIPTOR);
                    // The session callback binder is rebuilt through
                    // MarsSessionCallbackStub.asInterface so the service can call it back.
                    MarsSessionCallback callback = MarsSessionCallback.MarsSessionCallbackStub.asInterface(request.readStrongBinder());
                    this.registerSessionCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    request.enforceInterface(DESCRIPTOR);
                    // Methods with a return value write it after the no-exception marker, and the
                    // proxy reads them in that order.
                    long sessionId = this.getSessionId();
                    reply.writeNoException();
                    reply.writeLong(sessionId);
                    return true;
                }
                case 12: {
                    request.enforceInterface(DESCRIPTOR);
                    String ip = this.getCurrentLongLinkIp();
                    reply.writeNoException();
                    reply.writeString(ip);
                    return true;
                }
                case 13: {
                    request.enforceInterface(DESCRIPTOR);
                    int pid = this.getPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                }

            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, request, reply, flags);

        }


        /**
         * Client-side proxy that turns each MarsService call into a transact on the remote binder;
         * flags 0 makes every call two-way, blocking until the service replies.
         */
        private static class MarsServiceProxy2 implements MarsService {
            private IBinder mRemote;

            MarsServiceProxy2(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends the callback as a binder so the service can call back into this process, and
             * the Bundle behind a presence flag; returns the int produced by the service's
             * submitRequest.
             */
            @Override
            public int submitRequest(MarsTaskCallback callback, Bundle extra) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    int result;
                    request.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing.
                    request.writeStrongBinder((null != callback) ? callback.asBinder() : null);
                    // The flag tells the stub whether a Bundle follows; for example a null extra
                    // writes only 0 and the stub leaves extra null.
                    if (null != extra) {
                        request.writeInt(1);
                        extra.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }

                    // transact returns false only when the service did not handle code 1; then the
                    // call is retried on the default implementation if one is set.
                    if (!mRemote.transact(1, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        return MarsServiceStub.getDefaultImpl().submitRequest(callback, extra);
                    }
                    // Rethrows an exception reported by the service before the int result is read.
                    reply.readException();
                    result = reply.readInt();
                    return result;
                } finally {
                    // Recycling in finally also covers the returns inside the try block.
                    reply.recycle();
                    request.recycle();
                }

            }

            /**
             * Has no result but still waits for the reply, so that readException can surface a
             * failure thrown by the service's cancel.
             */
            @Override
            public void cancel(int taskId) throws RemoteException {
                Parcel reply = Parcel.obtain();
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeInt(taskId);
                    if (!this.mRemote.transact(2, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().cancel(taskId);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * The filter is sent as a binder; when it is a MarsPushMessageFilterStub, the service
             * reaches it through a proxy and its filter calls run back in this process.
             */
            @Override
            public void registerPushFilter(MarsPushMessageFilter filter) throws RemoteException {
                Parcel reply = Parcel.obtain();
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeStrongBinder((null != filter) ? filter.asBinder() : null);

                    if (!mRemote.transact(3, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().registerPushFilter(filter);
                        return;
                    }
                    reply.readException();

                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * Sends the filter's binder with code 4; whether it matches an earlier registration is
             * up to the service implementation.
             */
            @Override
            public void unregisterPushFilter(MarsPushMessageFilter filter) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeStrongBinder((null != filter) ? filter.asBinder() : null);

                    if (!mRemote.transact(4, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().unregisterPushFilter(filter);
                        return;
                    }
                    reply.readException();

                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * Writes the long id before the token, matching the reads in case 5.
             */
            @Override
            public void updateSession(long sessionId, String sessionToken) throws RemoteException {
                Parcel request = Parcel.obtain();
                // root serves as the reply Parcel here and in setForeground.
                Parcel root = Parcel.obtain();
                try {

                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeLong(sessionId);
                    request.writeString(sessionToken);

                    if (!mRemote.transact(5, request, root, 0) && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().updateSession(sessionId, sessionToken);
                        return;
                    }
                    root.readException();

                } finally {
                    root.recycle();
                    request.recycle();
                }
            }

            /**
             * Passes the int flag unchanged under code 6.
             */
            @Override
            public void setForeground(int flag) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel root = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeInt(flag);

                    if (!mRemote.transact(6, request, root, 0) && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().setForeground(flag);
                        return;
                    }
                    root.readException();

                } finally {
                    root.recycle();
                    request.recycle();
                }
            }

            /**
             * Carries no arguments; only the interface token is sent with code 7.
             */
            @Override
            public void onNetworkChange() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(7, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().onNetworkChange();
                        return;
                    }
                    reply.readException();

                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * The write order here defines the wire format that case 8 of onTransact reads, so
             * adding, removing or reordering a parameter has to be done on both sides.
             */
            @Override
            public void connect(String appId, String loginname, String appKey, String hostname, String loginProxy, int port, int maxTimeout, String resetKeyHost) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(appId);
                    request.writeString(loginname);
                    request.writeString(appKey);
                    request.writeString(hostname);
                    request.writeString(loginProxy);
                    request.writeInt(port);
                    request.writeInt(maxTimeout);
                    request.writeString(resetKeyHost);
                    // On the fallback path the default implementation receives the same eight
                    // arguments.
                    if (!this.mRemote.transact(8, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().connect(appId, loginname, appKey, hostname, loginProxy, port,
                                maxTimeout, resetKeyHost);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * Sends code 9 with only the interface token.
             */
            @Override
            public void closeSession() throws RemoteException {
                Parcel reply = Parcel.obtain();
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(9, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().closeSession();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * A null callback is sent as a null binder and arrives at the service as null.
             */
            @Override
            public void registerSessionCallback(MarsSessionCallback callback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeStrongBinder((null != callback) ? callback.asBinder() : null);

                    if (!mRemote.transact(10, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        MarsServiceStub.getDefaultImpl().registerSessionCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * Returns the long written by case 11; on the fallback path the value comes from the
             * default implementation instead.
             */
            @Override
            public long getSessionId() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(11, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        return MarsServiceStub.getDefaultImpl().getSessionId();
                    }
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * Reads the string written by case 12, which is null when the service returned null.
             */
            @Override
            public String getCurrentLongLinkIp() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(12, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        return MarsServiceStub.getDefaultImpl().getCurrentLongLinkIp();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * Returns the int produced by the service's getPid, requested with code 13.
             */
            @Override
            public int getPid() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(13, request, reply, 0)
                            && MarsServiceStub.getDefaultImpl() != null) {
                        return MarsServiceStub.getDefaultImpl().getPid();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * 默认实现，远程调用未被处理时使用
             */
            public static MarsService sDefaultImpl;
        }

    }


    /**
     * Dispatched with code 1: the callback and optional Bundle travel to the service and its int
     * result comes back.
     */
    int submitRequest(MarsTaskCallback callback, Bundle extra) throws RemoteException;

    void cancel(int taskId) throws RemoteException;

    void registerPushFilter(MarsPushMessageFilter filter) throws RemoteException;

    void unregisterPushFilter(MarsPushMessageFilter filter) throws RemoteException;

    void updateSession(long sessionId, String sessionToken) throws RemoteException;

    void setForeground(int flag) throws RemoteException;

    void onNetworkChange() throws RemoteException;

    /**
     * Dispatched with code 8; all eight arguments are sent in declaration order.
     */
    void connect(String appId, String loginname, String appKey,
                 String hostname, String loginProxy, int port,
                 int maxTimeout, String resetKeyHost) throws RemoteException;

    void closeSession() throws RemoteException;

    /**
     * Dispatched with code 10; the callback is sent as a binder.
     */
    void registerSessionCallback(MarsSessionCallback sessionCallback) throws RemoteException;

    /**
     * Dispatched with code 11; the id travels as a long.
     */
    long getSessionId() throws RemoteException;

    String getCurrentLongLinkIp() throws RemoteException;

    int getPid() throws RemoteException;
}
