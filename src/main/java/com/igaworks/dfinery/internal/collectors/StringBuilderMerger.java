/*
 * Combines two StringBuilder partial results by appending the right one onto the left and
 * returning the left.
 */
package com.igaworks.dfinery.internal.collectors;

import java.util.function.BinaryOperator;

public final class StringBuilderMerger implements BinaryOperator {
    @Override
    public final Object apply(Object l, Object r) {
        return ((StringBuilder)l).append((StringBuilder)r);
    }

}
