package com.talnobex.teec4java;

/** errno values the native driver reports. */
public enum AndroidErrno {
    /**
     * These are the Linux errno numbers and must match what the driver returns.
     */
    EAGAIN(11),
    ENOMEM(12),
    EBUSY(16);

    private final int value;

    AndroidErrno(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
