/*
 * Delivers one authentication result to the adapter's ResultListener, passing along the adapter's
 * AuthParams and the AuthResult. UpdateCallbackAdapter.onResult builds it and posts it to the main
 * looper, so the listener runs on the main thread.
 */
package com.telsarix.enginesdk;

import com.telsarix.enginesdk.update.AuthResult;

class CallbackRunnable implements Runnable {
    private final UpdateCallbackAdapter adapter;
    private final int resultCode;
    private final AuthResult authResult;

    CallbackRunnable(UpdateCallbackAdapter adapter, int resultCode, AuthResult authResult) {
        this.adapter = adapter;
        this.resultCode = resultCode;
        this.authResult = authResult;
    }

    @Override
    public void run() {
        // A -102 result reaches the listener as -100. Every other code, -4 included, is passed
        // through unchanged.
        if (this.resultCode == -102) {
            this.adapter.resultListener.onResult(-100, this.adapter.authParams, this.authResult);
        } else if (this.resultCode == -4) {
            this.adapter.resultListener.onResult(resultCode, this.adapter.authParams, this.authResult);
        } else {
            this.adapter.resultListener.onResult(resultCode, this.adapter.authParams, this.authResult);
        }

    }
}
