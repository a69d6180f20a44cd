/*
 * Binds a CpBands instance, an offset and a length into a raw Function that maps each String
 * through CpBands.c; the three values are fixed at construction and reused on every call.
 */
package com.igaworks.dfinery.internal.unpack;


import java.util.function.Function;

import org.apache.commons.compress.harmony.unpack200.CpBands;

/**
 * Function from a String to the result of CpBands.c with fixed bands, offset and length.
 */
public final class CpStringFunction implements Function {
    public final CpBands cpBands;
    public final int length;
    public final int offset;

    public CpStringFunction(CpBands cpBands, int offset, int length) {
        this.cpBands = cpBands;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object apply(Object t) {
        // A non-String argument throws ClassCastException before CpBands.c runs.
        return CpBands.c(this.cpBands, this.offset, this.length, (String) t);
    }

    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
