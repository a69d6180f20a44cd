/*
 * Adapts a Commons Lang StrBuilder to java.util.function.Consumer, so each accepted object is
 * appended to the wrapped builder in call order.
 */
package com.igaworks.dfinery.internal.consumer;


import java.util.function.Consumer;

import org.apache.commons.lang3.text.StrBuilder;

public final class StrBuilderConsumer implements Consumer {
    public final StrBuilder builder;

    public StrBuilderConsumer(StrBuilder strBuilder) {
        this.builder = strBuilder;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        this.builder.append(obj);
    }

    /**
     * Keeps the interface default: the append runs first, then the given consumer receives the
     * same object.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
