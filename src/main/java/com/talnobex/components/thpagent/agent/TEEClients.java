/*
 * Lists the TEE client kinds. Each has an integer code, a library name and a TEEMode, and
 * getTEEClientFromCode maps codes 0 to 4 back to constants.
 */
package com.talnobex.components.thpagent.agent;

/**
 * List of TEE clients to integrate
 */
public enum TEEClients {

    /**
     * Built with the one-argument constructor, so getInternalName and getMode return null for this
     * constant.
     */
    NO_TEE_CLIENT_USED(0),
    TALNOBEX_TEE(1, "TEE", TEEMode.TEE),
    WHITEBOX(2, "SWP", TEEMode.SWP),
    /**
     * Shares name and mode with WHITEBOX and differs only in its code.
     */
    WHITEBOX_2(3, "SWP", TEEMode.SWP),
    HUAWEI_TEE(4, "TEE", TEEMode.TEE),
    ;

    private final TEEMode mode;
    private String internalName;
    private int value;

    private static final String ILLEGAL_TEEC_INT_VALUE = "Unknown or illegal TEE Client type";

    /**
     * @param value integer value for JSON and ASN encoding
     */
    TEEClients(int value) {
        this.value = value;
        this.mode = null;
    }

    public static TEEClients getTEEClientFromCode(final int code) {
        switch (code) {
            case 0:
                return NO_TEE_CLIENT_USED;
            case 1:
                return TALNOBEX_TEE;
            case 2:
                return WHITEBOX;
            case 3:
                return WHITEBOX_2;
            case 4:
                return HUAWEI_TEE;
            default:
                // Any code outside 0 to 4 throws AssertionError instead of returning null.
                throw new AssertionError(ILLEGAL_TEEC_INT_VALUE);
        }
    }

    private TEEClients(int value, String internalName, TEEMode mode) {
        this.value = value;
        this.internalName = internalName;
        this.mode = mode;
    }

    /**
     * @return the internal name of the TEE library to dynamically load
     */
    public String getInternalName() {
        return internalName;
    }

    public TEEMode getMode() {
        return mode;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the constant name, for example "WHITEBOX_2", not the code or internal name.
        return name();
    }
}
