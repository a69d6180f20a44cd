package com.igaworks.dfinery.internal.filefilter;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.apache.commons.io.filefilter.PrefixFileFilter;

/**
 * Adapts a prefix filter to java.util.function.Predicate; the default combinators delegate to the
 * desugared helpers, so composed predicates still call test below.
 */
public final class PrefixPredicate implements Predicate {
    public final PrefixFileFilter filter;
    public final String prefix;

    public PrefixPredicate(PrefixFileFilter filter, String prefix) {
        this.filter = filter;
        this.prefix = prefix;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    /**
     * Throws ClassCastException when the tested value is not a String.
     */
    @Override
    public final boolean test(Object obj) {
        return PrefixFileFilter.a(this.filter, this.prefix, (String) obj);
    }
}
