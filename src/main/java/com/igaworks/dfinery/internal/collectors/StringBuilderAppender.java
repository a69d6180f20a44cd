/*
 * Collector accumulator that appends each element to the StringBuilder passed first; a null
 * element appends the text "null".
 */
package com.igaworks.dfinery.internal.collectors;

import java.util.function.BiConsumer;

public final class StringBuilderAppender implements BiConsumer {
    @Override
    public final void accept(Object l, Object r) {
        ((StringBuilder)l).append(r);
    }

}
