/*
 * Predicate that is true when its argument is a non-null Throwable, and false for null.
 */
package com.igaworks.dfinery.internal.zg;

import java.util.Objects;

import java.util.function.Predicate;

public final class NonNullThrowablePredicate implements Predicate {
    /**
     * Forwards to the Predicate default, so combining keeps the standard short-circuit order.
     */
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // A non-null argument that is not a Throwable makes the cast throw ClassCastException.
        return Objects.nonNull((Throwable) obj);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }
}
