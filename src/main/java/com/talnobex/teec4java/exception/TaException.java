package com.talnobex.teec4java.exception;

import com.talnobex.teec4java.values.TeeOrigin;

/** The trusted application itself refused (origin TEEC_ORIGIN_TRUSTED_APP). */
public class TaException extends TeeException {
    public TaException(String message, int returnCode) {
        // The origin is always the trusted app; only the return code varies.
        super(message, TeeOrigin.ORIGIN_TRUSTED_APP.getValue(), returnCode);
    }
}
