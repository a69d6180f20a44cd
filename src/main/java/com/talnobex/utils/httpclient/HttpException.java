/*
 * IOException subtype carrying an HTTP status code and, optionally, the bytes of the server's
 * error body.
 */
package com.talnobex.utils.httpclient;

import java.io.IOException;

public class HttpException extends IOException {
    /**
     * Null unless bytes are passed through the three-argument constructor.
     */
    private byte[] errorStreamContent = null;
    private final int code;

    public HttpException(String message, int httpCode) {
        super(message);
        this.code = httpCode;
    }

    public HttpException(String message, int httpCode, byte[] errorStream) {
        this(message, httpCode);
        this.errorStreamContent = errorStream;
    }

    public byte[] getErrorStreamContent() {
        return errorStreamContent;
    }

    public int getHttpCode() {
        return code;
    }

}
