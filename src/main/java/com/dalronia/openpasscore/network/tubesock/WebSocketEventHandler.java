package com.dalronia.openpasscore.network.tubesock;

/** Events of a WebSocket, called on its reader thread. */
public interface WebSocketEventHandler {
    /**
     * Optional: a handler that has nothing to do when the connection opens need not override it.
     */
    default void onOpen() {}

    void onMessage(WebSocketMessage message);

    void onClose();

    void onError(WebSocketException e);

    void onLogMessage(String msg);
}
