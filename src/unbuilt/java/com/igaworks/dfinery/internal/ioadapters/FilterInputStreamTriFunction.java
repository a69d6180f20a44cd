/*
 * Presents an UncheckedFilterInputStream as an IOTriFunction that takes a byte array, an offset
 * and a length and returns an Integer by passing them with the stored stream to the static helper
 * w.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.input.UncheckedFilterInputStream;

public final class FilterInputStreamTriFunction implements IOTriFunction<byte[], Integer, Integer, Integer> {
    public final UncheckedFilterInputStream stream;

    public FilterInputStreamTriFunction(UncheckedFilterInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final Integer apply(byte[] bytes, Integer offset, Integer len) {
        // offset and len are forwarded boxed, with no bounds check in this class.
        return UncheckedFilterInputStream.w(stream, bytes, offset, len);
    }
}
