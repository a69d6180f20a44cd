/*
 * Wraps an UncheckedFilterReader as an IOConsumer of Integer; accept hands the stored reader and
 * the given Integer to the reader class's static i helper.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class ReaderIntConsumer implements IOConsumer<Integer> {

    public final UncheckedFilterReader reader;

    public ReaderIntConsumer(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final void accept(Integer param) {
        UncheckedFilterReader.i(this.reader, param);
    }
}
