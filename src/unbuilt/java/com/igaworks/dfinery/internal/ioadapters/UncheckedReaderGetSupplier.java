/*
 * Presents an UncheckedFilterReader as an IOSupplier typed only as Object; get hands the stored
 * reader to the class's static a helper, so callers needing a narrower type must cast.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class UncheckedReaderGetSupplier implements IOSupplier<Object> {

    public final UncheckedFilterReader reader;

    public UncheckedReaderGetSupplier(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final Object get() {
        return UncheckedFilterReader.a(this.reader);
    }
}
