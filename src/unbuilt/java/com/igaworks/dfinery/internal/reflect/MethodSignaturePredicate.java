/*
 * Predicate over Method objects holding a name and a parameter-type array; test passes both with
 * the cast method to MethodUtils.a and returns its answer. The array is kept by reference, so
 * later changes by the caller reach every test.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

public final class MethodSignaturePredicate implements Predicate {
    public final String methodName;
    public final Class[] paramTypes;

    public MethodSignaturePredicate(String methodName, Class[] paramTypes) {
        this.methodName = methodName;
        this.paramTypes = paramTypes;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input fails the cast with ClassCastException.
        return MethodUtils.a(this.methodName, this.paramTypes, (Method) mtd);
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
