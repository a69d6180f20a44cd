/*
 * Adapts an UncheckedBufferedReader to an IOSupplier of Integer: each get() calls the static
 * helper i with the stored reader, so repeated calls all act on that one reader.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderReadSupplier implements IOSupplier<Integer> {
    public final UncheckedBufferedReader reader;

    public BufferedReaderReadSupplier(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer get() {
        return UncheckedBufferedReader.i(reader);
    }
}
