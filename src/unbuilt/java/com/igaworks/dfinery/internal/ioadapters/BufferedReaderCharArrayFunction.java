/*
 * Exposes an UncheckedBufferedReader as an IOFunction from a char array to an Integer by
 * forwarding the stored reader and the array to the static helper L.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderCharArrayFunction implements IOFunction<char[], Integer> {
    public final UncheckedBufferedReader reader;

    public BufferedReaderCharArrayFunction(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer apply(char[] chars) {
        // The Integer comes straight from L, and apply adds no null or range check of its own.
        return UncheckedBufferedReader.L(reader, chars);
    }
}
