/*
 * Combines two predicates with short-circuit logical AND. test delegates to Predicates.andTest, so
 * right is evaluated only when left returns true. Calling and, or or negate does not change this
 * instance; each builds a new composite predicate around it.
 */
package com.igaworks.dfinery.internal.predicate;

import androidx.core.util.Predicate;

public final class AndPredicate<T> implements Predicate<T> {
    public final Predicate<? super T> left;
    public final Predicate<? super T> right;

    public AndPredicate(Predicate<? super T> left, Predicate<? super T> right) {
        this.left = left;
        this.right = right;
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
        return Predicates.andTest(left, right, t);
    }

}
