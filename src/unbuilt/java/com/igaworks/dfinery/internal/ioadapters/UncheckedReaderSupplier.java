/*
 * Presents an UncheckedFilterReader as an IOSupplier of Object; get passes the stored reader to
 * the class's static w helper and returns its result untyped.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class UncheckedReaderSupplier implements IOSupplier<Object> {

    public final UncheckedFilterReader reader;

    public UncheckedReaderSupplier(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final Object get() {
        return UncheckedFilterReader.w(this.reader);
    }
}
