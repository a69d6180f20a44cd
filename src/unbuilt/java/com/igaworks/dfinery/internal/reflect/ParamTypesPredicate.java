package com.igaworks.dfinery.internal.reflect;

import j$.util.function.Predicate$_CC;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Predicate over Method values that delegates to MethodUtils.h with the stored parameter types.
 */
public final class ParamTypesPredicate implements Predicate {
    public final Class[] paramTypes;

    public ParamTypesPredicate(Class[] paramTypes) {
        this.paramTypes = paramTypes;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input throws ClassCastException.
        return MethodUtils.h(this.paramTypes, (Method) mtd);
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
