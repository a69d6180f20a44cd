/*
 * Wraps a FailableConsumer so that each accepted object is cast to Instant and passed to the
 * delegate, and any Throwable is rethrown through ExceptionUtils.rethrow; andThen chains through
 * FailableConsumerDefaults.
 */
package com.igaworks.dfinery.internal.adapters;

import com.igaworks.dfinery.internal.function.FailableConsumerDefaults;

import java.time.Instant;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.FailableConsumer;

public final class InstantConsumer implements FailableConsumer {

    public final FailableConsumer delegate;

    public InstantConsumer(FailableConsumer failableConsumer) {
        this.delegate = failableConsumer;
    }

    @Override
    public void accept(Object t) {
        try {
            this.delegate.accept((Instant) t);
        } catch (Throwable e) {
            // rethrow raises the same Throwable without wrapping it, so checked exceptions, and a
            // ClassCastException from the cast above, escape accept even though it declares none.
            ExceptionUtils.rethrow(e);
        }
    }

    @Override
    public FailableConsumer andThen(FailableConsumer consumer) {
        return FailableConsumerDefaults.andThen(this, consumer);
    }
}
