/*
 * Callback that receives one message, identified only by its string key.
 */
package com.igaworks.dfinery.internal.callback;

public interface MessageCallback {

    void onMessage(String messageKey);
}
