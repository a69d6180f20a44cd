package com.priralio.tsmproxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The client's callback binder that ITsmClientService.registerClient hands to the TSM proxy
 * service (hand-written in the style of AIDL output, like ITsmClientService).
 */
public interface ITsmClientServiceListener extends IInterface {

    public static abstract class Stub extends Binder implements ITsmClientServiceListener {
        private static final String DESCRIPTOR = "com.priralio.tsmproxy.ITsmClientServiceListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITsmClientServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITsmClientServiceListener) {
                return (ITsmClientServiceListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITsmClientServiceListener {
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
