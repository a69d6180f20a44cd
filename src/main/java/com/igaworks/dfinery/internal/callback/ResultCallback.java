/*
 * Reports an operation's outcome: onComplete, or onFailure with a code and message.
 */
package com.igaworks.dfinery.internal.callback;

public interface ResultCallback {

    void onComplete();

    void onFailure(int errorCode, String message);
}
