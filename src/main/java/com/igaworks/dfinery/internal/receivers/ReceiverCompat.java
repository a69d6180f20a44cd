/*
 * Casts any object to OutcomeReceiver; a non-receiver argument throws ClassCastException, while
 * null passes through.
 */
package com.igaworks.dfinery.internal.receivers;

import android.os.OutcomeReceiver;

public abstract class ReceiverCompat {
    public static OutcomeReceiver asOutcomeReceiver(Object object) {
        return (OutcomeReceiver) object;
    }
}
