package com.telsarix.enginesdk.exception;

/**
 * The installed engine cannot be loaded by this SDK and must be patched (updated) first.
 */
public class PatchRequiredException extends Exception {
    /**
     * A checked exception, so every caller that can hit it must declare or catch it.
     */
    public PatchRequiredException(String message) {
        super(message);
    }
}
