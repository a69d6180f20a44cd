package com.igaworks.dfinery.internal.functional;

import java.util.function.Predicate;

import org.apache.commons.lang3.RuntimeEnvironment;

/**
 * A {@link Predicate} that tests strings against a fixed expected value.
 */
public final class StringMatchPredicate implements Predicate<String> {

    /**
     * Set once at construction, so every call to test compares against the same value.
     */
    public final String expectedValue;

    public StringMatchPredicate(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    @Override
    public final boolean test(String value) {
        // The whole comparison is delegated; this class adds no null handling of its own.
        return RuntimeEnvironment.a(expectedValue, value);
    }
}
