package com.talnobex.utils;

/** An int a native call writes back into. */
public class MutableInteger {
    /**
     * It is public and not final so the native call can store its result straight into it.
     */
    public int value;

    public MutableInteger(int value) {
        this.value = value;
    }
}
