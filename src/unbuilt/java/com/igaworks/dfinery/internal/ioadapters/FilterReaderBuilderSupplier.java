/*
 * Wraps an UncheckedFilterReader.Builder as an IOSupplier: each get() hands the stored builder to
 * the static helper b and returns the UncheckedFilterReader it yields.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class FilterReaderBuilderSupplier implements IOSupplier<UncheckedFilterReader> {
    /**
     * Fixed at construction, so every get call uses this one builder.
     */
    public final UncheckedFilterReader.Builder builder;

    public FilterReaderBuilderSupplier(UncheckedFilterReader.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final UncheckedFilterReader get() {
        return UncheckedFilterReader.Builder.b(builder);
    }
}
