/*
 * Adapts an UncheckedFilterInputStream to an IOSupplier of Object: each get() passes the stored
 * stream to the static helper r and returns its result unchanged.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedFilterInputStream;

public final class FilterInputStreamSupplier implements IOSupplier<Object> {
    public final UncheckedFilterInputStream stream;

    public FilterInputStreamSupplier(UncheckedFilterInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final Object get() {
        return UncheckedFilterInputStream.r(stream);
    }
}
