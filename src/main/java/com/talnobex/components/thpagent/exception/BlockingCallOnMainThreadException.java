package com.talnobex.components.thpagent.exception;

/** A blocking TEE call was made on the main (UI) thread. */
public class BlockingCallOnMainThreadException extends RuntimeException {
    /**
     * It is unchecked, so it surfaces without being declared on every blocking call.
     */
    public BlockingCallOnMainThreadException(String message) {
        super(message);
    }
}
