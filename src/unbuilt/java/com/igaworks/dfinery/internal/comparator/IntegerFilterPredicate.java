/*
 * A Predicate whose test casts each argument to Integer and returns the result of
 * CompositeFileComparator.a. Its and, negate and or use the interface defaults.
 */
package com.igaworks.dfinery.internal.comparator;


import java.util.function.Predicate;

import org.apache.commons.io.comparator.CompositeFileComparator;

public final class IntegerFilterPredicate implements Predicate
{
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    /**
     * A non-null argument that is not an Integer throws ClassCastException; a null argument passes
     * the cast and goes on to CompositeFileComparator.a.
     */
    @Override
    public final boolean test(Object o) {
        return CompositeFileComparator.a((Integer) o);
    }
}
