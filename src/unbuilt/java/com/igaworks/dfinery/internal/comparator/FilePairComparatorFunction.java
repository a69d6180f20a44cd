/*
 * A Function that holds two File references fixed at construction. Its apply casts the argument to
 * a Comparator and returns the result of CompositeFileComparator.c, called with the stored pair
 * and that comparator. andThen and compose use the interface defaults.
 */
package com.igaworks.dfinery.internal.comparator;


import java.io.File;
import java.util.Comparator;
import java.util.function.Function;

import org.apache.commons.io.comparator.CompositeFileComparator;

public final class FilePairComparatorFunction implements Function
{
    /**
     * Passed to CompositeFileComparator.c as the first and second arguments, in the order given to
     * the constructor.
     */
    public final File first;
    public final File second;

    public FilePairComparatorFunction(final File first, final File second) {
        this.first = first;
        this.second = second;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    /**
     * A non-null argument that is not a Comparator throws ClassCastException before
     * CompositeFileComparator.c is reached.
     */
    @Override
    public final Object apply(Object o) {
        return CompositeFileComparator.c(this.first, this.second, (Comparator) o);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
