package com.seltavel.cloud;

/**
 * An argument given to the client is not usable.
 */
public class InvalidInputException extends Exception {
    /**
     * Carries no message; callers tell the failure apart by its type.
     */
    public InvalidInputException() {
        super();
    }
}
