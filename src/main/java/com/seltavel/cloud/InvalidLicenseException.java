package com.seltavel.cloud;

/**
 * The app's Cloud NPKI licence (manifest meta-data) is missing or does not verify.
 */
public class InvalidLicenseException extends Exception {
    /**
     * Carries no message; the type alone marks the licence failure.
     */
    public InvalidLicenseException() {
        super();
    }
}
