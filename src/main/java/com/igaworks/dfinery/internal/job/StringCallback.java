package com.igaworks.dfinery.internal.job;

/**
 * Receives a fetched string value (null when none could be fetched).
 */
public interface StringCallback {
    /**
     * Implementations must handle null, meaning the value could not be fetched.
     */
    void onResult(String value);
}
