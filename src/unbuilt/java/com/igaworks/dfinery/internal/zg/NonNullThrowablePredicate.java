package com.igaworks.dfinery.internal.zg;

import j$.util.Objects;
import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Filter that keeps only non-null elements, typed as Throwable.
 */
public final class NonNullThrowablePredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast accepts null, so null elements simply yield false instead of throwing.
        return Objects.nonNull((Throwable) obj);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }
}
