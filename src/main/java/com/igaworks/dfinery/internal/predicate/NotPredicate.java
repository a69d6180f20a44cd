/*
 * Inverts a wrapped predicate: test returns the opposite of predicate.test through
 * Predicates.notTest. Calling negate on it does not unwrap the inner predicate. It nests another
 * NotPredicate, so a double negation runs the inner test once and flips the result twice.
 */
package com.igaworks.dfinery.internal.predicate;

import androidx.core.util.Predicate;

public final class NotPredicate<T> implements Predicate<T> {
    public final Predicate<? super T> predicate;

    public NotPredicate(Predicate<? super T> predicate) {
        this.predicate = predicate;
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
        return Predicates.notTest(predicate, t);
    }
}
