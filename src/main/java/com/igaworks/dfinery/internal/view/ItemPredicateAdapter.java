/*
 * Adapts a java.util.function.Predicate to the androidx Predicate interface. Each call to test
 * casts its argument to ClipData.Item and hands it to the wrapped predicate. The combinators and,
 * negate and or pass this adapter as the first operand to the Predicates helpers.
 */
package com.igaworks.dfinery.internal.view;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class ItemPredicateAdapter implements Predicate
{
    /**
     * Receives every tested item after the cast; this adapter keeps no other state.
     */
    public final java.util.function.Predicate delegate;

    public ItemPredicateAdapter(final java.util.function.Predicate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Predicate and(Predicate other) {
        return com.igaworks.dfinery.internal.predicate.Predicates.and(this, other);
    }

    @Override
    public Predicate negate() {
        return com.igaworks.dfinery.internal.predicate.Predicates.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return com.igaworks.dfinery.internal.predicate.Predicates.or(this, other);
    }

    /**
     * A non-null argument that is not a ClipData.Item fails the cast with ClassCastException, so
     * the delegate never sees it; a null argument passes the cast and reaches the delegate as
     * null.
     */
    @Override
    public final boolean test(final Object item) {
        return this.delegate.test((ClipData.Item) item);
    }
}
