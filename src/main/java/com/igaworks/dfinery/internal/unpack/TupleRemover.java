/*
 * Adapts a caller-owned list into a Consumer that removes each accepted IcTuple from it, so the
 * caller's list shrinks as elements are fed in.
 */
package com.igaworks.dfinery.internal.unpack;


import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.IcTuple;

public final class TupleRemover implements Consumer {
    public final List tuples;

    public TupleRemover(List tuples) {
        this.tuples = tuples;
    }

    @Override
    public final void accept(Object obj) {
        // List.remove(Object) drops only the first equal element; an absent element leaves the
        // list unchanged.
        this.tuples.remove((IcTuple) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
