package com.talnobex.components.thpagent.agent;

public enum TEEMode {
    /**
     * Operation is executed in a Trusted Execution Environment
     */
    TEE(1),

    /**
     * Operation is executed with Software Protection
     */
    SWP(2),

    /**
     * DO NOT USE THIS VALUE UNLESS YOU KNOW WHAT YOU ARE DOING!
     * In this mode the SE SDK will try to perform the operation in the most
     * secure way possible
     */
    FALLBACK(3);

    private int value;

    private TEEMode(int value) {
        this.value = value;
    }

    /**
     * Inverse of getValue for the three modes; any other value raises AssertionError.
     */
    public static TEEMode fromInt(int i) {
        switch (i) {
            case 1:
                return TEEMode.TEE;
            case 2:
                return TEEMode.SWP;
            case 3:
                return TEEMode.FALLBACK;
            default:
                throw new AssertionError("the supplied value is not valid");
        }

    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name();
    }
}
