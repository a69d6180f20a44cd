package com.talnobex.teec4java.exception;

import com.talnobex.teec4java.values.TeeErrors;

/**
 * Errors raised by the TEE client or framework (not by a trusted app), one class per TEEC error
 * code so callers can catch the ones they handle.
 */
public abstract class TeeFrameworkException extends TeeException {

    /**
     * Subclasses with a fixed error pass the TeeErrors constant, and the code comes from it.
     */
    protected TeeFrameworkException(String functionCall, int origin, TeeErrors error) {
        super(functionCall, origin, error);
    }

    /**
     * Only TEEC_ERROR_UNKNOWN uses this, for codes that have no class of their own.
     */
    protected TeeFrameworkException(String functionCall, int origin, int code) {
        super(functionCall, origin, code);
    }

    /**
     * Each subclass fixes its error code, so callers catch by class instead of comparing codes.
     */
    public static class TEEC_ERROR_GENERIC extends TeeFrameworkException {
        public TEEC_ERROR_GENERIC(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_GENERIC);
        }
    }

    public static class TEEC_ERROR_ACCESS_DENIED extends TeeFrameworkException {
        public TEEC_ERROR_ACCESS_DENIED(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_ACCESS_DENIED);
        }
    }

    public static class TEEC_ERROR_CANCEL extends TeeFrameworkException {
        public TEEC_ERROR_CANCEL(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_CANCEL);
        }
    }

    public static class TEEC_ERROR_ACCESS_CONFLICT extends TeeFrameworkException {
        public TEEC_ERROR_ACCESS_CONFLICT(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_ACCESS_CONFLICT);
        }
    }

    public static class TEEC_ERROR_EXCESS_DATA extends TeeFrameworkException {
        public TEEC_ERROR_EXCESS_DATA(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_EXCESS_DATA);
        }
    }

    public static class TEEC_ERROR_BAD_FORMAT extends TeeFrameworkException {
        public TEEC_ERROR_BAD_FORMAT(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_BAD_FORMAT);
        }
    }

    public static class TEEC_ERROR_BAD_PARAMETERS extends TeeFrameworkException {
        public TEEC_ERROR_BAD_PARAMETERS(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_BAD_PARAMETERS);
        }
    }

    public static class TEEC_ERROR_BAD_STATE extends TeeFrameworkException {
        public TEEC_ERROR_BAD_STATE(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_BAD_STATE);
        }
    }

    public static class TEEC_ERROR_ITEM_NOT_FOUND extends TeeFrameworkException {
        public TEEC_ERROR_ITEM_NOT_FOUND(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND);
        }
    }

    public static class TEEC_ERROR_NOT_IMPLEMENTED extends TeeFrameworkException {
        public TEEC_ERROR_NOT_IMPLEMENTED(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_NOT_IMPLEMENTED);
        }
    }

    public static class TEEC_ERROR_NOT_SUPPORTED extends TeeFrameworkException {
        public TEEC_ERROR_NOT_SUPPORTED(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_NOT_SUPPORTED);
        }
    }

    public static class TEEC_ERROR_NO_DATA extends TeeFrameworkException {
        public TEEC_ERROR_NO_DATA(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_NO_DATA);
        }
    }

    public static class TEEC_ERROR_OUT_OF_MEMORY extends TeeFrameworkException {
        public TEEC_ERROR_OUT_OF_MEMORY(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_OUT_OF_MEMORY);
        }
    }

    public static class TEEC_ERROR_BUSY extends TeeFrameworkException {
        public TEEC_ERROR_BUSY(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_BUSY);
        }
    }

    public static class TEEC_ERROR_COMMUNICATION extends TeeFrameworkException {
        public TEEC_ERROR_COMMUNICATION(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_COMMUNICATION);
        }
    }

    public static class TEEC_ERROR_SECURITY extends TeeFrameworkException {
        public TEEC_ERROR_SECURITY(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_SECURITY);
        }
    }

    /**
     * Under the GP Client API the TA reports here the output length it needed, so the caller can
     * retry with a larger buffer.
     */
    public static class TEEC_ERROR_SHORT_BUFFER extends TeeFrameworkException {
        public TEEC_ERROR_SHORT_BUFFER(String functionCall, int origin) {
            super(functionCall, origin, TeeErrors.TEEC_ERROR_SHORT_BUFFER);
        }
    }

    /**
     * Keeps the raw code, since no named class matches it.
     */
    public static class TEEC_ERROR_UNKNOWN extends TeeFrameworkException {
        public TEEC_ERROR_UNKNOWN(String functionCall, int origin, int code) {
            super(functionCall, origin, code);
        }
    }
}
