package com.igaworks.dfinery.internal.reflect;

import j$.util.function.Predicate$_CC;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Predicate over Field values that delegates to FieldUtils.a with the stored type.
 */
public final class FieldTypePredicate implements Predicate {
    public final Class type;

    public FieldTypePredicate(Class type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object fld) {
        // Non-Field input throws ClassCastException.
        return FieldUtils.a(this.type, (Field) fld);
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
