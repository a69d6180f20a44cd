/*
 * Defines a Binder IPC contract for a service that reports a version, binds and unbinds, and
 * registers or unregisters ISEIOConnection callbacks. A caller turns an IBinder into this
 * interface with Stub.asInterface. In another process, Proxy writes the descriptor token and the
 * arguments into a Parcel and sends them under a numeric transaction code. Stub.onTransact checks
 * the token, calls the service's implementation, and writes a no-exception header before any
 * result. Both sides must use the same codes, descriptor and write order.
 */
package com.cysanix.seio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISEIOAgentService extends IInterface {

    public abstract String getVersion () throws RemoteException;

    public abstract boolean bindToSEIO() throws RemoteException;

    public abstract void unBindToSEIO() throws RemoteException;

    public abstract void registerCallback(ISEIOConnection callback) throws RemoteException;

    public abstract void unregisterCallback(ISEIOConnection callback) throws RemoteException;



    /**
     * Service-side base class: a service subclasses it and implements the five methods, and
     * onTransact routes each incoming call to them.
     */
    public static abstract class Stub extends Binder implements ISEIOAgentService {

        /**
         * onTransact and Proxy both use these codes, so a call only reaches the right method if
         * both processes agree on every value.
         */
        static final int TRANSACTION_getVersion = 0x01;
        static final int TRANSACTION_bindToSEIO = 0x02;
        static final int TRANSACTION_unBindToSEIO = 0x03;
        static final int TRANSACTION_registerCallback = 0x04;
        static final int TRANSACTION_unregisterCallback =   0x05;

        /**
         * Serves as the interface token for every call and as the key for the same-process lookup,
         * so it must match exactly on both sides.
         */
        private static final String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOAgentService";

        public Stub() {
            // Registering this object lets queryLocalInterface return it directly when caller and
            // service run in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process gives the object itself, with no
         * parceling; any other binder is wrapped in a Proxy.
         */
        public static ISEIOAgentService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISEIOAgentService) {
                return ((ISEIOAgentService) iin);
            }
            return new ISEIOAgentService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without running any service method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    // Throws SecurityException if the caller's interface token differs from
                    // DESCRIPTOR, so a mismatched caller never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before reading any value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_bindToSEIO: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.bindToSEIO();
                    reply.writeNoException();
                    // Sends the boolean as an int: true becomes 1 and false becomes 0, and Proxy
                    // reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unBindToSEIO: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unBindToSEIO();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the callback as a raw binder and wraps it; a null binder sent by the
                    // proxy arrives as a null callback.
                    this.registerCallback(ISEIOConnection.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(ISEIOConnection.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }

            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a service in another process; each method turns its call
         * into one synchronous transact on the remote binder.
         */
        private static class Proxy implements ISEIOAgentService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getVersion () throws RemoteException{
                // Parcels come from a shared pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so it blocks until the service has
                    // written its reply.
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean bindToSEIO() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_bindToSEIO, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the 1/0 encoding in onTransact.
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void unBindToSEIO() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_unBindToSEIO, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void registerCallback(ISEIOConnection cb) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub side turns back
                    // into null.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(ISEIOConnection cb) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }

}
