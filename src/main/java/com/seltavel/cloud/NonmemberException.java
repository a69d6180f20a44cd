package com.seltavel.cloud;

/**
 * The user has no Cloud NPKI account yet.
 */
public class NonmemberException extends Exception {
    /**
     * Carries no message; the type alone says there is no account.
     */
    public NonmemberException() {
        super();
    }
}
