/*
 * Adapts a FailableRunnable into a FailableConsumer: accept casts its argument to Instant and
 * passes it, with the stored runnable, to DurationUtils.a. andThen uses FailableConsumerDefaults,
 * the same chaining helper as InstantConsumer.
 */
package com.igaworks.dfinery.internal.adapters;

import com.igaworks.dfinery.internal.function.FailableConsumerDefaults;

import java.time.Instant;

import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableRunnable;
import org.apache.commons.lang3.time.DurationUtils;

public final class InstantRunnableConsumer implements FailableConsumer {

    public final FailableRunnable runnable;

    public InstantRunnableConsumer(FailableRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void accept(Object t) {
        // A non-Instant argument throws ClassCastException here, before DurationUtils.a is
        // reached.
        DurationUtils.a(this.runnable, (Instant) t);
    }

    @Override
    public FailableConsumer andThen(FailableConsumer consumer) {
        return FailableConsumerDefaults.andThen(this, consumer);
    }
}
