package com.talnobex.teec4java;

/** Direction of a TEEC memory reference parameter (GP TEE Client API TEEC_MEMREF_TEMP_*). */
public enum Direction {
    /**
     * These are the GP TEE Client API type codes. INOUT (7) is INPUT (5) and OUTPUT (6) bits
     * combined.
     */
    TEEC_MEMREF_TEMP_INPUT(0x5, true, false),
    TEEC_MEMREF_TEMP_OUTPUT(0x6, false, true),
    TEEC_MEMREF_TEMP_INOUT(0x7, true, true);

    public final int value;
    public final boolean isInput;
    public final boolean isOutput;

    Direction(int value, boolean isInput, boolean isOutput) {
        this.value = value;
        this.isInput = isInput;
        this.isOutput = isOutput;
    }

    public int getValue() {
        return value;
    }
}
