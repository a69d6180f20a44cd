package com.dalronia.openpasscore.network.tubesock;

import java.nio.charset.StandardCharsets;

/** One received message: text or binary. */
public class WebSocketMessage {
    /**
     * Exactly one of the two is set, chosen by the constructor used; isText tells which one.
     */
    private final byte[] bytes;
    private final String text;

    public WebSocketMessage(byte[] bytes) {
        this.bytes = bytes;
        this.text = null;
    }

    public WebSocketMessage(String text) {
        this.text = text;
        this.bytes = null;
    }

    public boolean isText() {
        return text != null;
    }

    public String getText() {
        // A binary message is decoded as UTF-8 on every call.
        return text != null ? text : new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        // A binary message returns the held array itself, so changes to it show in later calls. A
        // text message is encoded anew on every call.
        return bytes != null ? bytes : text.getBytes(StandardCharsets.UTF_8);
    }
}
