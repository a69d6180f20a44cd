/*
 * Adapts a Commons Lang FailableBiConsumer to a plain BiConsumer; accept delegates to
 * Functions.accept, which rethrows checked exceptions from the wrapped consumer as unchecked ones.
 */
package com.igaworks.dfinery.internal.functional;

import java.util.function.BiConsumer;

import org.apache.commons.lang3.Functions;

public final class FailableBiConsumerAdapter<T, U> implements BiConsumer<T, U> {

    public final Functions.FailableBiConsumer<T, U, ?> consumer;

    public FailableBiConsumerAdapter(Functions.FailableBiConsumer<T, U, ?> consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void accept(T t, U u) {
        Functions.accept(consumer, t, u);
    }
}
