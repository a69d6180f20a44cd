/*
 * Turns a ByteString into a String using a charset chosen by the caller.
 */
package com.igaworks.dfinery.internal.ze;

import com.igaworks.dfinery.internal.be.Preconditions;

import java.nio.charset.Charset;

public abstract class ByteStringDecoder {

    public static final String toStringWith(ByteString byteString, Charset charset) {
        Preconditions.checkNotNullParameter(byteString, "<this>");
        Preconditions.checkNotNullParameter(charset, "charset");
        // Both arguments are null-checked first. new String(byte[], Charset) replaces malformed
        // byte sequences with the charset's replacement text rather than throwing.
        return new String((byteString).getBytes(), charset);
    }
}
