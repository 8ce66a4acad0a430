/*
 * Carries five connection commands across a binder. A caller turns an IBinder into an
 * ISocketCallback with Stub.asInterface, and each call on the Proxy writes the interface token and
 * any argument into a Parcel, sends it under a transaction code, then reads back an exception
 * status and, for send only, an int result. On the service side, Stub.onTransact checks the token,
 * dispatches the code to the matching method of its subclass and writes the reply in that same
 * order. Codes are FIRST_CALL_TRANSACTION plus 0 to 4 in declaration order, so both sides must use
 * the same numbering.
 */
package com.telbevo.app.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of socket.SocketNotificationService (the push connection), in the form the
 * aidl tool generates: Stub is the service side, asInterface gives callers the service itself
 * in-process or a proxy across processes.
 */
public interface ISocketCallback extends IInterface {

    /** Sends one message over the connection; false when it is not connected. */
    boolean send(String msg) throws RemoteException;

    /** Closes the connection. */
    void disconnect() throws RemoteException;

    /** Opens a new connection. */
    void reconnect() throws RemoteException;

    /** Opens the connection unless it is already open. */
    void startConnection() throws RemoteException;

    /** Keeps the connection from being opened again. */
    void stopReconnect() throws RemoteException;

    abstract class Stub extends Binder implements ISocketCallback {
        /**
         * The Proxy writes this token before any argument, onTransact enforces it, and asInterface
         * looks up a local object by it, so every side must use the same string.
         */
        private static final String DESCRIPTOR = "com.telbevo.app.android.ISocketCallback";
        /**
         * The codes are consecutive from send to stopReconnect, and onTransact's range check
         * relies on that: a code above TRANSACTION_stopReconnect falls through to Binder's own
         * handling.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reconnect = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startConnection = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopReconnect = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it in the
            // same process, so asInterface hands out the Stub itself instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISocketCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // In the same process, calls go straight to the Stub as plain Java calls with no
            // parceling; across processes, every call goes through a Proxy around the binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISocketCallback)
                return (ISocketCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A descriptor query is answered before the token check, because that transaction
            // carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes that are not this interface's are passed to Binder.onTransact before
            // enforceInterface, so they are not required to carry the token.
            if (code < TRANSACTION_send || code > TRANSACTION_stopReconnect)
                return super.onTransact(code, data, reply, flags);
            // This reads the token that Proxy.call wrote first and throws a SecurityException when
            // it does not match.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_send:
                    // send writes its own reply and returns here: the status comes first and then
                    // 1 for true or 0 for false, in the order Proxy.send reads them back.
                    boolean sent = send(data.readString());
                    reply.writeNoException();
                    reply.writeInt(sent ? 1 : 0);
                    return true;
                case TRANSACTION_disconnect:
                    disconnect();
                    break;
                case TRANSACTION_reconnect:
                    reconnect();
                    break;
                case TRANSACTION_startConnection:
                    startConnection();
                    break;
                // After the range check, only TRANSACTION_stopReconnect can reach the default
                // branch.
                default:
                    stopReconnect();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISocketCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Builds and sends one request and returns the caller's reply Parcel, already past its
             * status. The data Parcel is recycled here, but the reply is recycled by the caller
             * once it has read any result. hasArg decides whether a string is written at all, so
             * send writes even a null message while the other calls write nothing.
             */
            private Parcel call(int code, boolean hasArg, String arg, Parcel reply) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArg)
                        data.writeString(arg);
                    // Flags 0 makes a two-way call, so this blocks until the service has run the
                    // method and filled the reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply; after
                    // writeNoException it simply moves past the status header.
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public boolean send(String msg) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Any nonzero int counts as true; Stub writes 1 or 0.
                    return call(TRANSACTION_send, true, msg, reply).readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            private void callVoid(int code) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    call(code, false, null, reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                callVoid(TRANSACTION_disconnect);
            }

            @Override
            public void reconnect() throws RemoteException {
                callVoid(TRANSACTION_reconnect);
            }

            @Override
            public void startConnection() throws RemoteException {
                callVoid(TRANSACTION_startConnection);
            }

            @Override
            public void stopReconnect() throws RemoteException {
                callVoid(TRANSACTION_stopReconnect);
            }
        }
    }
}
