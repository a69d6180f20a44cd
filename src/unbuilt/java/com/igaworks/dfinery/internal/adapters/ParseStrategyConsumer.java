/*
 * Binds a Locale, a TreeSet and a Map into a BiConsumer whose accept casts its pair to String and
 * Integer and passes them, after the three stored values, to FastDateParser.b. The constructor
 * keeps the collections by reference and does not copy them.
 */
package com.igaworks.dfinery.internal.adapters;


import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.time.FastDateParser;

public final class ParseStrategyConsumer implements BiConsumer {

    public final Locale locale;
    public final TreeSet patterns;
    public final Map strategies;

    public ParseStrategyConsumer(Locale locale, TreeSet treeSet, Map strategies) {
        this.locale = locale;
        this.patterns = treeSet;
        this.strategies = strategies;
    }

    @Override
    public void accept(Object t, Object u) {
        // A key that is not a String or a value that is not an Integer throws ClassCastException
        // before the call.
        FastDateParser.b(this.locale, this.patterns, this.strategies, (String) t, (Integer) u);
    }

    public BiConsumer andThen(BiConsumer consumer) {
        return BiConsumer.super.andThen(consumer);
    }
}
