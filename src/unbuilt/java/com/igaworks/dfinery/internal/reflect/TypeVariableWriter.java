/*
 * FailableBiConsumer that casts its arguments to Appendable and TypeVariable and hands them to
 * TypeUtils.a; andThen chains through BaseEngine.andThen.
 */
package com.igaworks.dfinery.internal.reflect;

import com.igaworks.dfinery.internal.function.BaseEngine;

import java.lang.reflect.TypeVariable;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.reflect.TypeUtils;

public final class TypeVariableWriter implements FailableBiConsumer {
    @Override
    public final void accept(Object appendable, Object typeVariable) {
        // Either argument of the wrong type fails its cast with ClassCastException.
        TypeUtils.a((Appendable) appendable, (TypeVariable) typeVariable);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer after) {
        return BaseEngine.andThen(this, after);
    }
}
