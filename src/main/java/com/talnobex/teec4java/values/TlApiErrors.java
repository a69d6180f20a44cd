/*
 * Gives names to integer error codes, and fromErrorCode maps a raw int back to a constant. Codes
 * from E_TLAPI_DRV_UNKNOWN onward are offsets from E_TLAPI_NOT_IMPLEMENTED (0x101), giving three
 * bands: 0x201 to 0x203, 0x301 to 0x308 and 0x401 to 0x409. Some values repeat, so one code can
 * match more than one constant.
 */
package com.talnobex.teec4java.values;

public enum TlApiErrors {

    TLAPI_OK(0),
    TLAPI_PENDING(1),
    E_TLAPI_NOT_IMPLEMENTED(0x101),
    E_TLAPI_UNKNOWN(0x102),
    E_TLAPI_UNKNOWN_FUNCTION(0x104),
    E_TLAPI_INVALID_INPUT(0x105),
    E_TLAPI_INVALID_RANGE(0x106),
    E_TLAPI_BUFFER_TOO_SMALL(0x107),
    E_TLAPI_INVALID_TIMEOUT(0x108),
    E_TLAPI_TIMEOUT(0x109),
    E_TLAPI_NULL_POINTER(0x10A),
    E_TLAPI_INVALID_PARAMETER(0x10B),
    E_TLAPI_UNMAPPED_BUFFER(0x10C),
    E_TLAPI_UNALIGNED_POINTER(0x10D),
    E_TLAPI_COM_WAIT(0x10E),
    E_TLAPI_COM_ERROR(0x10F),
    E_TLAPI_BUFFER_INCORRECT_TYPE(0x110),
    E_TLAPI_OUT_OF_MEMORY(0x111),
    E_TLAPI_INVALID_SIGNATURE(0x112),
    E_TLAPI_INVALID_MAC(0x113),

    /**
     * E_TLAPI_NOT_IMPLEMENTED is built before these constants, so its value is ready here, e.g.
     * 0x101 + 0x100 = 0x201. Moving it below them would make this a forward reference that the
     * compiler rejects.
     */
    E_TLAPI_DRV_UNKNOWN(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x100),
    E_TLAPI_DRV_NO_SUCH_DRIVER(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x101),
    E_TLAPI_DRV_INVALID_PARAMETERS(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x102),

    E_TLAPI_CR_HANDLE_INVALID(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x200),
    E_TLAPI_CR_ALGORITHM_NOT_AVAILABLE(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x201),
    E_TLAPI_CR_ALGORITHM_NOT_SUPPORTED(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x202),
    E_TLAPI_CR_WRONG_INPUT_SIZE(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x203),
    E_TLAPI_CR_WRONG_OUTPUT_SIZE(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x204),
    /**
     * Copies the value of E_TLAPI_CR_WRONG_OUTPUT_SIZE, 0x101 + 0x204 = 0x305, so
     * fromErrorCode(0x305) returns this later constant.
     */
    E_TLAPI_CR_WRONG_OUPUT_SIZE(E_TLAPI_CR_WRONG_OUTPUT_SIZE.getValue()),
    E_TLAPI_CR_INCONSISTENT_DATA(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x205),
    E_TLAPI_CR_OUT_OF_RESOURCES(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x206),
    E_TLAPI_CR_DRBG_ERROR(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x207),

    E_TLAPI_SO_WRONG_CONTEXT(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x300),
    E_TLAPI_SO_WRONG_PADDING(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x301),
    E_TLAPI_SO_WRONG_CHECKSUM(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x302),
    E_TLAPI_SO_CONTEXT_KEY_FAILED(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x303),
    E_TLAPI_SO_WRONG_LIFETIME(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x304),
    E_TLAPI_SO_WRONG_VERSION(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x305),
    E_TLAPI_SO_UNSPECIFIED_ERROR(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x306),
    E_TLAPI_SO_DELEGATED_NOT_PERMITTED(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x307),
    E_TLAPI_SO_CONTEXT_NOT_PERMITTED(E_TLAPI_NOT_IMPLEMENTED.getValue() + 0x308),

    //! Authentication token is missing
    E_SDTA_AUTHTOKEN_MISSING(1);


    private int value;

    TlApiErrors(int i) {
        value = i;
    }

    /**
     * Checks every constant without stopping, so where values repeat, the last one declared wins:
     * 1 gives E_SDTA_AUTHTOKEN_MISSING, not TLAPI_PENDING. A code with no constant returns null,
     * so callers must check the result before using it.
     */
    public static TlApiErrors fromErrorCode(int errorCode){
        TlApiErrors[] values = TlApiErrors.values();
        TlApiErrors toReturn=null;
        for(TlApiErrors v:values){
            if (v.getValue()==errorCode){
                toReturn = v;
            }
        }
        return toReturn;
    }

    public int getValue() {
        return value;
    }
}
