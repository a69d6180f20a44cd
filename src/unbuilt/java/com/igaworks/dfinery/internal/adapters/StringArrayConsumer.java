/*
 * Captures a String array and, on each accept, casts the pair to String and Integer and forwards
 * them with the array to CalendarUtils.a; the array is held by reference, not copied.
 */
package com.igaworks.dfinery.internal.adapters;


import java.util.function.BiConsumer;

import org.apache.commons.lang3.time.CalendarUtils;

public final class StringArrayConsumer implements BiConsumer {

    public final String[] values;

    public StringArrayConsumer(String[] values) {
        this.values = values;
    }

    @Override
    public void accept(Object t, Object u) {
        CalendarUtils.a(this.values, (String) t, (Integer) u);
    }

    public BiConsumer andThen(BiConsumer consumer) {
        return BiConsumer.super.andThen(consumer);
    }
}
