package com.seltavel.cloud;

/**
 * The user cancelled the operation.
 */
public class CancelException extends Exception {
    /**
     * Carries no message; the type alone signals the cancellation.
     */
    public CancelException() {
        super();
    }
}
