/*
 * FailableBiConsumer that casts its first argument to Appendable and passes it with the value to
 * TypeUtils.d; andThen chains through BaseEngine.andThen.
 */
package com.igaworks.dfinery.internal.reflect;

import com.igaworks.dfinery.internal.function.BaseEngine;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.reflect.TypeUtils;

public final class ObjectWriter implements FailableBiConsumer {
    @Override
    public final void accept(Object appendable, Object value) {
        // Only the first argument is cast; the value goes through as any Object.
        TypeUtils.d((Appendable) appendable, value);
    }

    @Override
    public FailableBiConsumer andThen(FailableBiConsumer after) {
        return BaseEngine.andThen(this, after);
    }
}
