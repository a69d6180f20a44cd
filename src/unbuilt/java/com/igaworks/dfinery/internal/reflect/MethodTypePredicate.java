/*
 * Predicate over Method objects that passes the stored Class and the cast method to MethodUtils.f
 * and returns its answer; and, negate and or keep default composition.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

public final class MethodTypePredicate implements Predicate {
    public final Class type;

    public MethodTypePredicate(Class type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input fails the cast with ClassCastException.
        return MethodUtils.f(this.type, (Method) mtd);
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
