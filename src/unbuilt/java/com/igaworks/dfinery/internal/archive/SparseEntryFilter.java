/*
 * Adapts a raw Predicate to a static TarArchiveEntry.a call. test casts each object to
 * TarArchiveStructSparse and returns that call's result, so any other type throws
 * ClassCastException. and, negate and or only forward to the Predicate interface defaults.
 */
package com.igaworks.dfinery.internal.archive;


import java.util.function.Predicate;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveStructSparse;

public final class SparseEntryFilter implements Predicate {
    @Override // java.util.function.Predicate
    public final Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override // java.util.function.Predicate
    public Predicate negate() {
        return Predicate.super.negate();
    }

    @Override // java.util.function.Predicate
    public final Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        return TarArchiveEntry.a((TarArchiveStructSparse) obj);
    }
}
