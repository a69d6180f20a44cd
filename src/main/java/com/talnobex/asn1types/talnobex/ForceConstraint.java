package com.talnobex.asn1types.talnobex;

/**
 * Constraints that InstallSD may force on the new security domain; one bit each in the encoded
 * INTEGER.
 */
public enum ForceConstraint {
    FORCE_DEVICE_ID(0x1),
    FORCE_MODEL_ID(0x2),
    FORCE_MIN_VERSION(0x4),
    FORCE_MAX_VERSION(0x8);

    private final int value;

    ForceConstraint(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constraints OR-ed into the value InstallSD encodes. */
    public static Integer asASN(ForceConstraint... constraints) {
        // With no arguments the result is 0, and duplicates change nothing. For example DEVICE_ID
        // and MIN_VERSION give 0x1 | 0x4 = 5.
        int v = 0;
        for (ForceConstraint c : constraints) {
            v |= c.value;
        }
        return v;
    }
}
