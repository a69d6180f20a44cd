/*
 * Defines the Binder IPC contract a client uses to register with a TSM proxy service, set its
 * server type and address, and start or stop a TsmRequest. Stub is the service-side base class:
 * asInterface returns a same-process implementation directly or wraps a remote binder in Proxy,
 * and onTransact unpacks each incoming call and dispatches it to the abstract methods. Proxy packs
 * each call into a Parcel headed by the interface token, transacts synchronously and rethrows any
 * exception the service reported. The int returned by registerClient is the client ID that every
 * other call passes back.
 */
package com.priralio.tsmproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.priralio.usimlib.TsmRequest;

public interface ITsmClientService extends IInterface {
    /**
     * The listener travels as a strong binder; the returned int identifies this client in the
     * later calls.
     */
    int registerClient(ITsmClientServiceListener listener) throws RemoteException;

    void unregisterClient(int clientID) throws RemoteException;

    void setServerType(int clientID, int serverType) throws RemoteException;

    void setServerAddr(int clientID, String serverAddr) throws RemoteException;

    void startRequest(int clientID, TsmRequest mTsmRequest) throws RemoteException;

    void stopRequest(int clientID) throws RemoteException;

    public static abstract class Stub extends Binder implements ITsmClientService {
        private static final String DESCRIPTOR = "com.priralio.tsmproxy.ITsmClientService";
        /**
         * Transaction codes; onTransact switches on the same literal values and Proxy sends them
         * as literals, so all three must stay in step.
         */
        static final int TRANSACTION_registerClient = 1;
        static final int TRANSACTION_unregisterClient = 2;
        static final int TRANSACTION_setServerType = 3;
        static final int TRANSACTION_setServerAddr = 4;
        static final int TRANSACTION_startRequest = 5;
        static final int TRANSACTION_stopRequest = 6;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITsmClientService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                // Example: in the service's own process this returns the Stub itself and calls
                // skip marshalling; from another process it returns null and a Proxy is built
                // around the binder. A null binder yields null.
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof ITsmClientService) ? (ITsmClientService) iInterface : new Stub.Proxy(iBinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true once a known code is handled; each reply starts with writeNoException and
         * then any result, matching the order in which Proxy reads it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int clientID;
            switch (code) {
                case 1:
                    // Checks the token Proxy writes first and throws SecurityException on a
                    // mismatch before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A null listener binder passes through asInterface as null, so registerClient
                    // must tolerate null.
                    clientID = this.registerClient(ITsmClientServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(clientID);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterClient(data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy.setServerType wrote them: client ID,
                    // then server type.
                    clientID = data.readInt();
                    int serverType = data.readInt();
                    this.setServerType(clientID, serverType);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    clientID = data.readInt();
                    String serverAddr = data.readString();
                    this.setServerAddr(clientID, serverAddr);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    clientID = data.readInt();
                    TsmRequest mTsmRequest;
                    // A leading int says whether a TsmRequest follows: 0 means the caller passed
                    // null, any other value means the request's fields come next.
                    if (0 != data.readInt()) {
                        mTsmRequest = (TsmRequest) TsmRequest.CREATOR.createFromParcel(data);
                    } else {
                        mTsmRequest = null;
                    }

                    this.startRequest(clientID, mTsmRequest);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopRequest(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing DESCRIPTOR; no interface token is checked
                // for this code.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITsmClientService {
            /**
             * Remote binder that every call is sent through; asBinder also returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.priralio.tsmproxy.ITsmClientService";
            }

            public int registerClient(ITsmClientServiceListener listener) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int clientID;
                try {
                    data.writeInterfaceToken("com.priralio.tsmproxy.ITsmClientService");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);

                    // Flags 0 makes the call synchronous: transact blocks until the service has
                    // filled reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the service wrote into reply, so it must run before
                    // the client ID is read.
                    reply.readException();
                    clientID = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return clientID;
            }

            public void unregisterClient(int clientID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.priralio.tsmproxy.ITsmClientService");
                    data.writeInt(clientID);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setServerType(int clientID, int serverType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.priralio.tsmproxy.ITsmClientService");
                    data.writeInt(clientID);
                    data.writeInt(serverType);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setServerAddr(int clientID, String serverAddr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.priralio.tsmproxy.ITsmClientService");
                    data.writeInt(clientID);
                    data.writeString(serverAddr);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startRequest(int clientID, TsmRequest mTsmRequest) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.priralio.tsmproxy.ITsmClientService");
                    data.writeInt(clientID);
                    // Mirrors the flag read in onTransact case 5: 1 followed by the request's
                    // fields, or 0 alone for null.
                    if (mTsmRequest != null) {
                        data.writeInt(1);
                        mTsmRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopRequest(int clientID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.priralio.tsmproxy.ITsmClientService");
                    data.writeInt(clientID);
                    // Like unregisterClient, only the client ID is sent; no result is read beyond
                    // the exception check.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
