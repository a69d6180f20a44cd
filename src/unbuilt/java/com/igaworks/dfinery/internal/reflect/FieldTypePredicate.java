/*
 * Wraps a Class in a Predicate over Field objects: test hands the stored class and the cast field
 * to FieldUtils.a and returns its answer, while and, negate and or keep Predicate's default
 * composition.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Field;
import java.util.function.Predicate;

import org.apache.commons.lang3.reflect.FieldUtils;

public final class FieldTypePredicate implements Predicate {
    /**
     * Fixed at construction and passed unchanged to every test call.
     */
    public final Class type;

    public FieldTypePredicate(Class type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object fld) {
        return FieldUtils.a(this.type, (Field) fld);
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
