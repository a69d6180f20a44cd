/*
 * Static helpers behind the predicate classes. The test helpers evaluate AND, OR, NOT, equality
 * and null checks. The factories build AndPredicate, OrPredicate, NotPredicate, EqualsPredicate or
 * IsNullPredicate objects, and the test methods of those objects call back into the helpers here.
 */
package com.igaworks.dfinery.internal.predicate;

import androidx.core.util.Predicate;

import java.util.Objects;

public abstract class Predicates {
    public static <T> boolean andTest(Predicate<? super T> left, Predicate<? super T> right, T value) {
        return left.test(value) && right.test(value);
    }

    public static <T> boolean notTest(Predicate<? super T> predicate, T value) {
        return !predicate.test(value);
    }

    public static <T> boolean orTest(Predicate<? super T> left, Predicate<? super T> right, T value) {
        return left.test(value) || right.test(value);
    }

    public static boolean equalsObject(Object target, Object value) {
        return target.equals(value);
    }

    public static boolean isNull(Object value) {
        return Objects.isNull(value);
    }

    /**
     * Only right is null-checked here. A null left is stored as given and only fails, with a
     * NullPointerException, when test runs.
     */
    public static <T> Predicate<T> and(Predicate<? super T> left, Predicate<? super T> right) {
        Objects.requireNonNull(right);
        return new AndPredicate<T>(left, right);
    }

    /**
     * Chooses the variant by reference: isEqual(null) returns an IsNullPredicate, and any other
     * reference returns an EqualsPredicate, so equalsObject never gets a null target from this
     * path.
     */
    public static <T> Predicate<T> isEqual(Object targetRef) {
        return (null == targetRef)
                ? new IsNullPredicate<T>()
                : new EqualsPredicate<T>(targetRef);
    }

    public static <T> Predicate<T> not(Predicate<? super T> predicate) {
        return new NotPredicate<T>(predicate);
    }

    /**
     * Unlike not, this calls the predicate's own negate method. For every predicate class here,
     * that wraps the predicate in a NotPredicate.
     */
    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> negate(Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        return (Predicate<T>) predicate.negate();
    }

    public static <T> Predicate<T> or(Predicate<? super T> left, Predicate<? super T> right) {
        Objects.requireNonNull(right);
        return new OrPredicate<T>(left, right);
    }
}
