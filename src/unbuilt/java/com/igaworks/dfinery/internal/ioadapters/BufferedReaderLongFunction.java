/*
 * Presents an UncheckedBufferedReader as an IOFunction that maps a Long to a Long: apply calls the
 * static helper a with the stored reader and the value and returns the Long it gives back.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderLongFunction implements IOFunction<Long, Long> {
    public final UncheckedBufferedReader reader;

    public BufferedReaderLongFunction(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final Long apply(Long value) {
        return UncheckedBufferedReader.a(reader, value);
    }
}
