/*
 * Matches values equal to a fixed target by calling target.equals(value) through
 * Predicates.equalsObject. Predicates.isEqual creates this class only for a non-null target and
 * uses IsNullPredicate for null, so on that path test never calls equals on null.
 */
package com.igaworks.dfinery.internal.predicate;

import androidx.core.util.Predicate;

public final class EqualsPredicate<T> implements Predicate<T> {
    public final Object target;

    public EqualsPredicate(Object target) {
        this.target = target;
    }

    @Override
    public Predicate<T> and(Predicate<? super T> other) {
        return Predicates.and(this, other);
    }

    @Override
    public Predicate<T> negate() {
        return Predicates.not(this);
    }

    @Override
    public Predicate<T> or(Predicate<? super T> other) {
        return Predicates.or(this, other);
    }

    @Override
    public final boolean test(T t) {
        return Predicates.equalsObject(target, t);
    }
}
