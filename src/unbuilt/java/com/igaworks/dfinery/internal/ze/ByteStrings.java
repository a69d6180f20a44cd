/*
 * Static helpers that build a ByteString from bytes, decode it to text, and test it for emptiness.
 */
package com.igaworks.dfinery.internal.ze;

import com.igaworks.dfinery.internal.be.Preconditions;
import com.igaworks.dfinery.internal.ke.ByteCodec;

public abstract class ByteStrings {

    public static final ByteString fromBytes(byte... bytes) {
        Preconditions.checkNotNullParameter(bytes, "bytes");
        // A zero-length array, such as a call with no arguments, returns
        // ByteString.Companion.empty() instead of wrapping the array with of().
        if (bytes.length == 0) {
            return ByteString.Companion.empty();
        }
        return ByteString.Companion.of(bytes);
    }

    public static final String toText(ByteString byteString) {
        Preconditions.checkNotNullParameter(byteString, "<this>");
        // Decoding goes through ByteCodec.decodeToString, with no charset parameter here.
        return ByteCodec.decodeToString((byteString).getBytes());
    }

    public static final boolean isEmpty(ByteString byteString) {
        Preconditions.checkNotNullParameter(byteString, "<this>");
        // Emptiness is getSize() == 0.
        return (byteString).getSize() == 0;
    }
}
