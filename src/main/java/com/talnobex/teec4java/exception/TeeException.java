/*
 * Checked exception for a failed TEE operation, keeping the raw origin int and a TeeErrors value;
 * the message names the operation and the error.
 */
package com.talnobex.teec4java.exception;

import com.talnobex.teec4java.values.TeeErrors;

public class TeeException extends Exception {

    private final int origin;
    private final TeeErrors error;

    public TeeException(String message, int origin, TeeErrors error) {
        super("TEE operation '" + message + "' returned " + error.name());
        this.origin = origin;
        this.error = error;
    }

    /**
     * Used for codes with no TeeErrors match: stores TEEC_ERROR_UNKNOWN and writes the raw value
     * in hex, so -1 shows as ffffffff.
     */
    public TeeException(String message, int origin, int wrong){
        super("TEE operation '" + message + "' returned the unexpected value" + Integer.toHexString(wrong));
        this.origin = origin;
        this.error = TeeErrors.TEEC_ERROR_UNKNOWN;
    }

    public TeeErrors getErrorCode(){
        return error;
    }

    public int getOrigin() {
        return origin;
    }
}
