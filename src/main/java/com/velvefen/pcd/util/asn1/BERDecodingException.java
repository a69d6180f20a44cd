/*
 * An IOException for BER input that records the decoder's byte offset at failure and appends it to
 * the message, for example "Truncated input (offset 42)".
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;

public class BERDecodingException extends IOException {

    /**
     * -1 means no offset, as with the constructor that takes no decoder.
     */
    private long offset = -1;

    @Override
    public String getMessage() {
        if (offset == -1) {
            return super.getMessage();
        } else {
            return super.getMessage() + " (offset " + offset + ")";
        }
    }

    public BERDecodingException(BERDecoder berDecoder, String message) {
        this(berDecoder, message, null);
    }

    public BERDecodingException(BERDecoder berDecoder, String message, Throwable cause) {
        this(message, cause);
        this.offset = berDecoder.getCurrentOffset();
    }

    public BERDecodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
