/*
 * Combines two StringJoiner partial results; the right joiner's content is added to the left as
 * one further element, and the left is returned.
 */
package com.igaworks.dfinery.internal.collectors;

import java.util.StringJoiner;

import java.util.function.BinaryOperator;

public final class StringJoinerCombiner implements BinaryOperator {
    @Override
    public final Object apply(Object l, Object r) {
        return ((StringJoiner)l).merge((StringJoiner)r);
    }

}
