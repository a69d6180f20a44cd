/*
 * Wraps a stored element function in a raw BiConsumer whose accept passes that function, the
 * StringJoiner container and each element to LangCollectors.a.
 */
package com.igaworks.dfinery.internal.collectors;

import java.util.StringJoiner;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.lang3.stream.LangCollectors;

/**
 * Collector accumulator that passes the element function, joiner and element to LangCollectors.a.
 */
public final class JoiningAccumulator implements BiConsumer {
    public final Function elementFunction;

    public JoiningAccumulator(Function elementFunction) {
        this.elementFunction = elementFunction;
    }

    @Override
    public final void accept(Object m, Object t) {
        // The first argument must be a StringJoiner, or the cast throws ClassCastException before
        // LangCollectors.a runs.
        LangCollectors.a(elementFunction, (StringJoiner)m, t);
    }

}
