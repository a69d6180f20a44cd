package com.talnobex.components.thpagent.exception;

/** The server refused the request (HTTP 403). */
public class NotPermittedException extends Exception {
    public NotPermittedException(String message) {
        super(message);
    }

    public NotPermittedException(String message, Throwable cause) {
        super(message, cause);
    }
}
