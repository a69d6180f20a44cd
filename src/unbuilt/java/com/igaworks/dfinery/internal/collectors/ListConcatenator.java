/*
 * Combiner for partial List results that casts both arguments to List and returns whatever
 * ArrayCollector.a produces from them, left first.
 */
package com.igaworks.dfinery.internal.collectors;

import java.util.List;
import java.util.function.BinaryOperator;

import org.apache.commons.lang3.stream.Streams;

public final class ListConcatenator implements BinaryOperator {
    @Override
    public final Object apply(Object left, Object right) {
        return Streams.ArrayCollector.a((List)left, (List)right);
    }

}
