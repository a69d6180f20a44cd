/*
 * Adapts an UncheckedFilterInputStream to an IOFunction from byte array to Integer; apply passes
 * the stored stream and the array to the class's static o helper and returns its result.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedFilterInputStream;

public final class UncheckedReadBytesFunction implements IOFunction<byte[], Integer> {
    public final UncheckedFilterInputStream stream;

    public UncheckedReadBytesFunction(UncheckedFilterInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final Integer apply(byte[] bytes) {
        return UncheckedFilterInputStream.o(this.stream, bytes);
    }
}
