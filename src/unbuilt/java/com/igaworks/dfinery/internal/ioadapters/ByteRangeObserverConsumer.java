/*
 * Binds a byte range to an IOConsumer of observers: accept forwards the stored array, offset and
 * length, together with the given observer, to ObservableInputStream's static i helper.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ObservableInputStream;

public final class ByteRangeObserverConsumer implements IOConsumer<ObservableInputStream.Observer> {

    /**
     * Kept by reference, not copied.
     */
    public final byte[] bytes;
    public final int offset;
    public final int length;

    public ByteRangeObserverConsumer(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final void accept(ObservableInputStream.Observer observer) {
        ObservableInputStream.i(this.bytes, this.offset, this.length, observer);
    }
}
