/*
 * Adapts an UncheckedBufferedReader to an IOSupplier of Integer: each get() call returns whatever
 * the static helper C yields for the stored reader.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderSupplier implements IOSupplier<Integer> {
    public final UncheckedBufferedReader reader;

    public BufferedReaderSupplier(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer get() {
        return UncheckedBufferedReader.C(reader);
    }
}
