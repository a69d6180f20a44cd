/*
 * Function over Integer inputs that forwards the captured class and index plus the argument to
 * MethodUtils.i, returning its result unchanged; andThen and compose keep default chaining.
 */
package com.igaworks.dfinery.internal.reflect;


import java.util.function.Function;

import org.apache.commons.lang3.reflect.MethodUtils;

public final class MethodIndexFunction implements Function {
    public final int index;
    public final Class type;

    public MethodIndexFunction(Class type, int index) {
        this.type = type;
        this.index = index;
    }

    @Override
    public final Object apply(Object obj) {
        // A non-Integer argument fails the cast with ClassCastException.
        return MethodUtils.i(this.type, this.index, (Integer) obj);
    }

    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
