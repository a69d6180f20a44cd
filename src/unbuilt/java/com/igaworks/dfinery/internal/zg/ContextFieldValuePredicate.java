/*
 * Predicate over Pair values bound to one fixed key. Each test passes that key and the tested Pair
 * to DefaultExceptionContext.b and returns its result.
 */
package com.igaworks.dfinery.internal.zg;


import java.util.function.Predicate;

import org.apache.commons.lang3.exception.DefaultExceptionContext;
import org.apache.commons.lang3.tuple.Pair;

public final class ContextFieldValuePredicate implements java.util.function.Predicate {
    public final String key;
    public ContextFieldValuePredicate(String key) {
        this.key = key;
    }

    /**
     * Forwards to the Predicate default composition.
     */
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException for any non-Pair argument, while null passes through
        // to b.
        return DefaultExceptionContext.b(this.key, (Pair) obj);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }
}
