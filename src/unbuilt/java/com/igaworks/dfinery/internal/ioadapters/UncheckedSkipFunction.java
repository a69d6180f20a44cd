/*
 * Adapts an UncheckedFilterInputStream to an IOFunction from Long to Long; apply passes the stored
 * stream and the given Long to the class's static f helper and returns its result.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedFilterInputStream;

public final class UncheckedSkipFunction implements IOFunction<Long, Long> {

    public final UncheckedFilterInputStream stream;

    public UncheckedSkipFunction(UncheckedFilterInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final Long apply(Long aLong) {
        return UncheckedFilterInputStream.f(this.stream, aLong);
    }
}
