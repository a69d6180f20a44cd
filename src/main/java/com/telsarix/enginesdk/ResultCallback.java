package com.telsarix.enginesdk;

/**
 * Receives the result code of an asynchronous SDK call.
 */
public interface ResultCallback {
    /**
     * As SDKManager passes it, 0 means success and -1 failure.
     */
    void onResult(int result);
}
