/*
 * Turns a BOMInputStream into a Predicate over ByteOrderMark values and answers each test by
 * calling the stream class's static helper a with the stored stream and the mark.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.util.function.Predicate;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

public final class BomPredicate implements Predicate<ByteOrderMark> {
    public final BOMInputStream stream;

    public BomPredicate(BOMInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final boolean test(ByteOrderMark byteOrderMark) {
        return BOMInputStream.a(stream, byteOrderMark);
    }
}
