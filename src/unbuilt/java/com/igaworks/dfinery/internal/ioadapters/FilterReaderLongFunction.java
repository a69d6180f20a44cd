/*
 * Presents an UncheckedFilterReader as an IOFunction from a Long to an Object: apply calls the
 * static helper C with the stored reader and the value and returns its result unchanged.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class FilterReaderLongFunction implements IOFunction<Long, Object> {
    public final UncheckedFilterReader reader;

    public FilterReaderLongFunction(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final Object apply(Long value) {
        return UncheckedFilterReader.C(reader, value);
    }
}
