/*
 * Holds one method name as a raw Predicate so code filtering Method objects can pass it as a
 * Predicate; MethodUtils.e alone decides each result, and the combinators add nothing to the
 * interface defaults.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Predicate over Method values that delegates to MethodUtils.e with the stored name.
 */
public final class MethodNamePredicate implements Predicate {
    public final String methodName;

    public MethodNamePredicate(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input throws ClassCastException.
        return MethodUtils.e(this.methodName, (Method) mtd);
    }

    /**
     * Short-circuits, so other is never tested for a Method this predicate rejects.
     */
    public Predicate and(Predicate other) {
        return Predicate.super.and(other);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate other) {
        return Predicate.super.or(other);
    }
}
