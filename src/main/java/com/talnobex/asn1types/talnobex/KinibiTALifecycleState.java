package com.talnobex.asn1types.talnobex;

/**
 * Trusted-application lifecycle states of Kinibi, encoded in TALifecycleState.
 */
public enum KinibiTALifecycleState {
    /**
     * Numbered from 0, unlike the SD states, so getValue() equals ordinal().
     */
    TA_INACTIVE_STATE(0),
    TA_EXECUTABLE_STATE(1),
    TA_LOCKED_STATE(2);

    private final int value;

    KinibiTALifecycleState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
