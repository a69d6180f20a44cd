package com.igaworks.dfinery.internal.job;

/**
 * Receives the boolean outcome of an asynchronous step.
 */
public interface BooleanCallback {
    /**
     * SetIdentityCallback reads value as whether the stored identities changed.
     */
    void onResult(boolean value);
}
