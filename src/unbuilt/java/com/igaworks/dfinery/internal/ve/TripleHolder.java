/*
 * Immutable Token holding one value and three Callback references, each assigned once in the
 * constructor and exposed as public final fields.
 */
package com.igaworks.dfinery.internal.ve;

import com.igaworks.dfinery.internal.ae.Callback;

public final class TripleHolder implements Token {

    public final Object value;
    public final Callback first, second, third;

    public TripleHolder(final Object value, final Callback first, final Callback second, final Callback third) {
        this.value = value;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
