/*
 * Predicate over Method objects that answers by passing the stored name and the cast method to
 * MethodUtils.g. The composition overrides defer to Predicate's default and, negate and or.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

public final class MethodNameMatchPredicate implements Predicate {
    public final String methodName;

    public MethodNameMatchPredicate(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input fails the cast with ClassCastException instead of returning false.
        return MethodUtils.g(this.methodName, (Method) mtd);
    }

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
