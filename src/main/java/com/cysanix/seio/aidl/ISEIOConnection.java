package com.cysanix.seio.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback binder that ISEIOAgentService.registerCallback hands to the SEIO agent
 * service (hand-written in the style of AIDL output, like ISEIOAgentService).
 */
public interface ISEIOConnection extends IInterface {

    public static abstract class Stub extends Binder implements ISEIOConnection {
        /**
         * attachInterface and queryLocalInterface both key on this string, so it must be the same
         * on both sides of the binder.
         */
        private static final String DESCRIPTOR = "com.cysanix.seio.aidl.ISEIOConnection";

        public Stub() {
            // Registers this object as the local implementation, so asInterface in the same
            // process gets the Stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISEIOConnection asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process answers with the Stub; any other binder is wrapped in a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISEIOConnection) {
                return (ISEIOConnection) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The proxy only hands back the remote binder.
         */
        private static class Proxy implements ISEIOConnection {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
