/*
 * Adapts an UncheckedBufferedReader to an IOConsumer of Integer values by forwarding each accepted
 * value, with the stored reader, to the static helper o.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderIntConsumer implements IOConsumer<Integer> {
    public final UncheckedBufferedReader reader;

    public BufferedReaderIntConsumer(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final void accept(Integer value) {
        // accept returns nothing, so any effect comes only from o.
        UncheckedBufferedReader.o(reader, value);
    }
}
