/*
 * Adapts a collector's finishing step to a Function, holding the ArrayCollector given at
 * construction.
 */
package com.igaworks.dfinery.internal.collectors;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.stream.Streams;

public final class ArrayCollectorFinisher implements Function {
    public final Streams.ArrayCollector collector;

    public ArrayCollectorFinisher(Streams.ArrayCollector collector) {
        this.collector = collector;
    }

    @Override
    public final Object apply(Object list) {
        // Casts the accumulated object to List, so any other type throws ClassCastException, then
        // returns what ArrayCollector.b gives for this collector and list.
        return Streams.ArrayCollector.b(collector, (List)list);
    }

}
