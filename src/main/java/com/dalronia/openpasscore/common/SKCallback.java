/*
 * Callback interfaces: one with no arguments, and one taking an int code and a string.
 */
package com.dalronia.openpasscore.common;

public class SKCallback {
    public interface EmptyCallback {
        void onResult();
    }
    public interface MessageCallback {
        void onResult(int code, String data);
    }
}
