package com.talnobex.components.thpagent.exception;

/** The TEE could not carry out a request; nativeReturnCode is the TEE's return code, if any. */
public class TEEUnavailableException extends Exception {
    private final Long nativeReturnCode;

    public TEEUnavailableException(String message) {
        // The cast picks the Long constructor; a bare null would be ambiguous with the Throwable
        // one.
        this(message, (Long) null);
    }

    public TEEUnavailableException(String message, Long nativeReturnCode) {
        super(message);
        this.nativeReturnCode = nativeReturnCode;
    }

    /**
     * A wrapped cause carries no TEE code, so getNativeReturnCode gives 0.
     */
    public TEEUnavailableException(String message, Throwable cause) {
        super(message, cause);
        this.nativeReturnCode = null;
    }

    /** The TEE's return code, or 0 when the TEE gave none. */
    public Long getNativeReturnCode() {
        return nativeReturnCode == null ? Long.valueOf(0) : nativeReturnCode;
    }
}
