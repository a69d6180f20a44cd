/*
 * FailableBiConsumer that casts its arguments to Appendable and Type and hands them to
 * TypeUtils.b; andThen chains through BaseEngine.andThen.
 */
package com.igaworks.dfinery.internal.reflect;

import com.igaworks.dfinery.internal.function.BaseEngine;

import java.lang.reflect.Type;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.reflect.TypeUtils;

public final class TypeWriter implements FailableBiConsumer {
    @Override
    public final void accept(Object appendable, Object type) {
        // Either argument of the wrong type fails its cast with ClassCastException.
        TypeUtils.b((Appendable) appendable, (Type) type);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer after) {
        return BaseEngine.andThen(this, after);
    }
}
