/*
 * Defines a four-method cross-process interface together with the Binder plumbing that carries it.
 * A service subclasses Stub and returns it from onBind. A client passes the IBinder it receives to
 * Stub.asInterface, which yields either the local object itself or a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel, sends them with a fixed transaction
 * code and reads the reply. Stub.onTransact matches that code, checks the token, calls the real
 * method and writes the result back, so argument and result order must stay the same on both sides
 * for every call.
 */
package com.wellelia.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface JNTServiceBinder extends IInterface {

    void OpenPushChannel(String appID) throws RemoteException;

    void ClosePushChannel(String appID) throws RemoteException;

    boolean checkPushStatus(String appID) throws RemoteException;

    String getClientToken() throws RemoteException;

    public static abstract class Stub extends Binder implements JNTServiceBinder {

        /**
         * Token written at the head of every request and checked by enforceInterface; both sides
         * must use the same string or enforceInterface throws.
         */
        private static final String DESCRIPTOR = "com.wellelia.binder.JNTServiceBinder";

        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION and rise by one per method. Proxy and
         * onTransact share these constants, so renumbering one side alone would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_OpenPushChannel = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_ClosePushChannel = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_checkPushStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getClientToken = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
         * can find it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder lives in this process,
         * queryLocalInterface finds the object the constructor registered and it is used directly
         * with no marshalling; otherwise calls go through a Proxy.
         */
        public static JNTServiceBinder asInterface(IBinder obj) {
            JNTServiceBinder intf = null;
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof JNTServiceBinder) {
                    intf = (JNTServiceBinder) iin;
                } else {
                    intf = new Proxy(obj);
                }
            }
            return intf;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case reads arguments in the order the Proxy wrote them and writes the
            // no-exception marker before any result, since Proxy calls readException before
            // reading the result.
            switch (code) {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_OpenPushChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.OpenPushChannel(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_ClosePushChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.ClosePushChannel(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_checkPushStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.checkPushStatus(_arg0);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0; Proxy treats any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getClientToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getClientToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        /**
         * Client side used when the service is in another process; it holds only the remote
         * binder.
         */
        private static class Proxy implements JNTServiceBinder {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void OpenPushChannel(java.lang.String appID) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appID);
                    mRemote.transact(Stub.TRANSACTION_OpenPushChannel, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ClosePushChannel(java.lang.String appID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appID);
                    mRemote.transact(Stub.TRANSACTION_ClosePushChannel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkPushStatus(java.lang.String appID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appID);
                    mRemote.transact(Stub.TRANSACTION_checkPushStatus, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true, which matches the 1 or 0 that onTransact
                    // writes.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getClientToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No argument is written; the request carries only the interface token.
                    mRemote.transact(Stub.TRANSACTION_getClientToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
