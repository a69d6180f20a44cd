/*
 * Captures a StringBuilder and forwards each accepted value, cast to String, together with it to
 * FastDateParser.a; andThen uses the Consumer default chaining.
 */
package com.igaworks.dfinery.internal.adapters;


import java.util.function.Consumer;

import org.apache.commons.lang3.time.FastDateParser;

public final class StringBuilderConsumer implements Consumer {

    public final StringBuilder sb;

    public StringBuilderConsumer(StringBuilder stringBuilder) {
        this.sb = stringBuilder;
    }

    @Override
    public void accept(Object t) {
        FastDateParser.a(this.sb, (String) t);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
