package com.talnobex.teec4java.values;

/**
 * The origin value 0 maps to UNKNOWN, and that is also the fallback for values this enum does not
 * list.
 */
public enum TeeOrigin {

    /** The error originated in the client API implementation. */
    ORIGIN_API(0x00000001),
    /** The error originated in the communication stack between the two VMs.*/
    ORIGIN_COMMS(0x00000002),

    /** The error originated in the common TEE code, underlying services, interfacing with the HW, ... */
    ORIGIN_TEE(0x00000003),
    /** The error originated within the Trusted Application code. */
    ORIGIN_TRUSTED_APP(0x00000004),

    UNKNOWN(0x00000000);

    int value;

    TeeOrigin(int value) {
        this.value = value;
    }

    /**
     * The last match wins, and values outside 0 to 4 yield UNKNOWN.
     */
    public static TeeOrigin fromOrigin(int value) {
        TeeOrigin result = UNKNOWN;
        for(TeeOrigin t:TeeOrigin.values()){
            if(t.getValue() == value){
                result = t;
            }
        }
        return result;
    }

    public int getValue() {
        return value;
    }
}
