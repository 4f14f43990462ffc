/*
 * Carries a push-message filter call across processes through Android Binder. A caller holding an
 * IBinder gets a MarsPushMessageFilter from MarsPushMessageFilterStub.asInterface, which returns
 * the local object when it lives in the same process and otherwise wraps the binder in a proxy.
 * The proxy writes the interface token, command id and byte buffer into a Parcel and sends
 * transaction code 1. The stub's onTransact reads them back in the same order, calls filter, and
 * replies with the boolean result followed by the buffer. The proxy then copies that buffer into
 * the caller's array, so a filter can rewrite the bytes in place.
 */
package com.galvonex.imsdk.mars.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MarsPushMessageFilter extends IInterface {
    /**
     * 此实现本地Java接口的桩。
     */
    public static abstract class MarsPushMessageFilterStub extends Binder implements MarsPushMessageFilter {
        /**
         * Interface token that the proxy writes first and enforceInterface checks on the receiving
         * side; both ends must use the same string or the call fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.galvonex.imsdk.mars.remote.MarsPushMessageFilter";

        /**
         * 构造方法，调用attachInterface注册自身和接口描述符
         */
        public MarsPushMessageFilterStub() {
            // Registering the descriptor lets queryLocalInterface find this object, so asInterface
            // in the same process returns it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * 将IBinder对象转化为MarsPushMessageFilter类型。
         */
        public static MarsPushMessageFilter asInterface(IBinder iBinder) {
            // A null binder maps to null rather than to a proxy, so callers must check the result.
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object registered under this descriptor that
            // does not implement the interface; such a binder is wrapped in a proxy instead.
            if (iInterface != null && iInterface instanceof MarsPushMessageFilter) {
                return ((MarsPushMessageFilter) iInterface);
            }
            return new MarsPushMessageFilterProxy(iBinder);
        }

        /**
         * Returns whatever was assigned to the proxy's static sDefaultImpl field, or null when
         * nothing was; proxies call it only when the remote side did not handle a transaction.
         */
        public static MarsPushMessageFilter getDefaultImpl() {
            return MarsPushMessageFilterProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query so the remote interface can be
                    // identified.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    // The reads below must match the proxy's writes exactly: int command id, then
                    // the byte array.
                    request.enforceInterface(DESCRIPTOR);
                    int cmdId = request.readInt();
                    byte[] buffer = request.createByteArray();
                    boolean _result = this.filter(cmdId, buffer);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    // The buffer is written back after filter runs, so in-place changes made by
                    // the implementation travel back to the proxy.
                    reply.writeByteArray(buffer);
                    return true;
                }
            }

            // Codes other than the ones handled above fall through to Binder's default handling.
            return super.onTransact(code, request, reply, flags);
        }


        /**
         * 远程Binder的本地代理。
         */
        private static class MarsPushMessageFilterProxy implements MarsPushMessageFilter {
            /**
             * Remote binder that every call is sent through; asBinder hands it back so it can be
             * passed on in other Parcels.
             */
            private IBinder mRemote;

            MarsPushMessageFilterProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean filter(int code, byte[] data) throws RemoteException {

                // Parcels come from a shared pool and must be recycled, which the finally block
                // does even on the early return below.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeByteArray(data);

                    // transact returns false when the receiving side did not handle code 1; only
                    // then, and only if a default implementation was set, is the call routed to it
                    // with the original arguments.
                    if (!mRemote.transact(1, _data, _reply, 0)
                            && MarsPushMessageFilterStub.getDefaultImpl() != null) {
                        return MarsPushMessageFilterStub.getDefaultImpl().filter(code, data);
                    }

                    // readException must come first because the stub writes its no-exception
                    // marker before the result, and a remote exception is rethrown here.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                    // readByteArray copies into the existing array, so the reply must carry an
                    // array of the same length as the one sent or Parcel throws.
                    _reply.readByteArray(data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            /**
             * 默认实现，远程调用未被处理时使用
             */
            public static MarsPushMessageFilter sDefaultImpl;
        }
    }

    /**
     * 此接口方法需要传递buffer byte 数组
     */
    boolean filter(int cmdid, byte[] buffer) throws RemoteException;
}
