/*
 * Predicate over Method objects that passes the stored parameter-type array and the cast method to
 * MethodUtils.h. The array is kept by reference, so the caller's later changes are seen.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

public final class ParamTypesPredicate implements Predicate {
    public final Class[] paramTypes;

    public ParamTypesPredicate(Class[] paramTypes) {
        this.paramTypes = paramTypes;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input fails the cast with ClassCastException.
        return MethodUtils.h(this.paramTypes, (Method) mtd);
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
