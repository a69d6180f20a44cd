/*
 * Matches only null values, through Predicates.isNull. Predicates.isEqual returns this class when
 * asked to match null. Its and, or and negate methods wrap this instance in new composite
 * predicates.
 */
package com.igaworks.dfinery.internal.predicate;

import androidx.core.util.Predicate;

public final class IsNullPredicate<T> implements Predicate<T> {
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
    public final boolean test(T object) {
        return Predicates.isNull(object);
    }
}
