package com.igaworks.dfinery.internal.reflect;

import j$.util.function.Predicate$_CC;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Predicate over Method values that delegates to MethodUtils.g with the stored name.
 */
public final class MethodNameMatchPredicate implements Predicate {
    public final String methodName;

    public MethodNameMatchPredicate(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public final boolean test(Object mtd) {
        // Non-Method input throws ClassCastException; duplicates are left to the caller.
        return MethodUtils.g(this.methodName, (Method) mtd);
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
