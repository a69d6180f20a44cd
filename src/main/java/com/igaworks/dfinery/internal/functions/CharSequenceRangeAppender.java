/*
 * Adapts a fixed Appendable into an IOTriFunction that appends part of a character sequence,
 * selected by start and end indexes.
 */
package com.igaworks.dfinery.internal.functions;

import java.io.IOException;

import org.apache.commons.io.function.IOTriFunction;

public final class CharSequenceRangeAppender implements IOTriFunction<CharSequence, Integer, Integer, Appendable> {

    public final Appendable target;

    public CharSequenceRangeAppender(Appendable target) {
        this.target = target;
    }

    @Override
    public Appendable apply(CharSequence charSequence, Integer start, Integer end) throws IOException {
        // Start is inclusive and end exclusive, so ("hello", 1, 3) appends "el"; a null index
        // fails when it is unboxed.
        return target.append(charSequence, start.intValue(), end.intValue());
    }
}
