package com.dalronia.openpasscore.network.tubesock;

/** Failure of the WebSocket connection (connect, handshake, read or write). */
public class WebSocketException extends RuntimeException {
    /**
     * Unchecked, so the connect, read and write paths need not declare it.
     */
    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
