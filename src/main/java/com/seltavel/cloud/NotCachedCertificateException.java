package com.seltavel.cloud;

/**
 * The certificate asked for offline is not in the local cache.
 */
public class NotCachedCertificateException extends Exception {
    /**
     * Carries no message; the type alone says the entry is missing.
     */
    public NotCachedCertificateException() {
        super();
    }
}
