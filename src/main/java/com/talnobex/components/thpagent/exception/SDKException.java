package com.talnobex.components.thpagent.exception;

/** An error of the agent itself (bad input, unparsable data, missing payload). */
public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, Throwable makes the message the cause's toString().
     */
    public SDKException(Throwable cause) {
        super(cause);
    }
}
