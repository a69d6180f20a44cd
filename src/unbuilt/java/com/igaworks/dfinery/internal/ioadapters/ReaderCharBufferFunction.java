/*
 * Adapts an UncheckedFilterReader to an IOFunction from CharBuffer to Integer; apply gives the
 * stored reader and the buffer to the class's static o helper and returns the Integer it yields.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.nio.CharBuffer;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class ReaderCharBufferFunction implements IOFunction<CharBuffer, Integer> {

    public final UncheckedFilterReader reader;

    public ReaderCharBufferFunction(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer apply(CharBuffer buffer) {
        return UncheckedFilterReader.o(this.reader, buffer);
    }
}
