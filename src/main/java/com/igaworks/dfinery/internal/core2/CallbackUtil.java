/*
 * Casts any Object to OnBackInvokedCallback; a wrong type throws ClassCastException.
 */
package com.igaworks.dfinery.internal.core2;

import android.window.OnBackInvokedCallback;

public abstract class CallbackUtil {
    public static OnBackInvokedCallback asBackCallback(Object cb) {
        return (OnBackInvokedCallback) cb;
    }
}
