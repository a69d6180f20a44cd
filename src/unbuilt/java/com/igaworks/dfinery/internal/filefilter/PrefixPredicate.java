/*
 * Predicate that tests a String by passing it, with its stored PrefixFileFilter and prefix, to the
 * static PrefixFileFilter.a call. It keeps the interface's default and, or and negate behaviour.
 */
package com.igaworks.dfinery.internal.filefilter;


import java.util.function.Predicate;

import org.apache.commons.io.filefilter.PrefixFileFilter;

public final class PrefixPredicate implements Predicate {
    public final PrefixFileFilter filter;
    public final String prefix;

    public PrefixPredicate(PrefixFileFilter filter, String prefix) {
        this.filter = filter;
        this.prefix = prefix;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // An argument that is not a String fails the cast with ClassCastException before the
        // filter call runs.
        return PrefixFileFilter.a(this.filter, this.prefix, (String) obj);
    }
}
