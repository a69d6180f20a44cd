package com.igaworks.dfinery.internal.reflect;

import j$.util.function.Predicate$_CC;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Predicate over Method values that delegates to MethodUtils.f with the stored type.
 */
public final class MethodTypePredicate implements Predicate {
    public final Class type;

    public MethodTypePredicate(Class type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input throws ClassCastException.
        return MethodUtils.f(this.type, (Method) mtd);
    }

    public Predicate and(Predicate other) {
        return Predicate$_CC.$default$and(this, other);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate other) {
        return Predicate$_CC.$default$or(this, other);
    }
}
