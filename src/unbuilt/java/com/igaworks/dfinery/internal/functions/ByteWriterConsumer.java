/*
 * Wraps an UncheckedFilterOutputStream as an IOConsumer of integers, handing each accepted value
 * with the held stream to a static helper.
 */
package com.igaworks.dfinery.internal.functions;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.output.UncheckedFilterOutputStream;

public final class ByteWriterConsumer implements IOConsumer<Integer> {

    public final UncheckedFilterOutputStream stream;

    public ByteWriterConsumer(UncheckedFilterOutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void accept(Integer i) {
        UncheckedFilterOutputStream.k(stream, i);
    }
}
