package com.telsarix.enginesdk.store_info;

/**
 * Receives the stage and the progress message of a store-info (ADS) scan task.
 */
public interface ScanStatusCallback {
    void setStatus(int status);

    /**
     * Text for the current stage; it does not change what setStatus set.
     */
    void setMessage(String message);
}
