/*
 * Exposes a SequenceReader as an IOSupplier of Reader; get hands the stored SequenceReader to the
 * class's static a helper and returns the Reader it produces.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.io.Reader;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.SequenceReader;

public final class SequenceReaderSupplier implements IOSupplier<Reader> {

    public final SequenceReader reader;

    public SequenceReaderSupplier(SequenceReader reader) {
        this.reader = reader;
    }

    @Override
    public final Reader get() {
        return SequenceReader.a(this.reader);
    }
}
