/*
 * Adapts an UncheckedFilterInputStream to an IOSupplier of Object: each get() passes the stored
 * stream to the static helper a and returns its result without any cast.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedFilterInputStream;

public final class FilterInputStreamGetSupplier implements IOSupplier<Object> {
    public final UncheckedFilterInputStream stream;

    public FilterInputStreamGetSupplier(UncheckedFilterInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final Object get() {
        return UncheckedFilterInputStream.a(stream);
    }
}
