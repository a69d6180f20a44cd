/*
 * Single-method callback that receives an event's code, name, detail text and integer value.
 */
package com.igaworks.dfinery.internal.callback;

public interface EventCallback {

    void onEvent(int code, String name, String detail, int value);
}
