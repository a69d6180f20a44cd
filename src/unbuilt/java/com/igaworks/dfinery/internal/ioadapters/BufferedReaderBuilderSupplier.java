/*
 * Wraps an UncheckedBufferedReader.Builder as an IOSupplier: each get() call hands the stored
 * builder to the static helper b and returns the reader that b yields.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderBuilderSupplier implements IOSupplier<UncheckedBufferedReader> {
    /**
     * The same builder reference serves every get call, and nothing in this class resets it.
     */
    public final UncheckedBufferedReader.Builder builder;

    public BufferedReaderBuilderSupplier(UncheckedBufferedReader.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final UncheckedBufferedReader get() {
        return UncheckedBufferedReader.Builder.b(builder);
    }
}
