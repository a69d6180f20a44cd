/*
 * Exposes an UncheckedBufferedReader as an IOFunction from a CharBuffer to an Integer: apply
 * passes the stored reader and the given buffer to the static helper k and returns its result
 * unchanged.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.nio.CharBuffer;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderCharBufferFunction implements IOFunction<CharBuffer, Integer> {
    /**
     * Fixed at construction, so one instance always targets the same reader.
     */
    public final UncheckedBufferedReader reader;

    public BufferedReaderCharBufferFunction(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer apply(CharBuffer charBuffer) {
        return UncheckedBufferedReader.k(reader, charBuffer);
    }
}
