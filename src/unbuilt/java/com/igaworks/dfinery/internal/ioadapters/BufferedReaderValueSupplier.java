/*
 * Adapts an UncheckedBufferedReader to an IOSupplier of CharSequence: each get() passes the stored
 * reader to the static helper f and returns its result as is.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderValueSupplier implements IOSupplier<CharSequence> {
    public final UncheckedBufferedReader reader;

    public BufferedReaderValueSupplier(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final CharSequence get() {
        return UncheckedBufferedReader.f(reader);
    }
}
