/*
 * A consumer that rethrows whatever throwable it receives, and hands composition with a following
 * consumer to ConsumerComposition.andThen.
 */
package com.igaworks.dfinery.internal.consumer2;

import com.igaworks.dfinery.internal.function.ConsumerComposition;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.FailableConsumer;

public final class RethrowConsumer implements FailableConsumer<Throwable,Throwable> {
    @Override
    public final void accept(Throwable throwable) {
        // ExceptionUtils.rethrow throws the argument as is, even a checked one, without accept
        // declaring it.
        ExceptionUtils.rethrow(throwable);
    }

    @Override
    public FailableConsumer andThen(FailableConsumer after) {

        return ConsumerComposition.andThen(this, after);
    }
}
