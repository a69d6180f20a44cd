/*
 * Presents an UncheckedBufferedReader as an IOTriFunction that takes a char array, an offset and a
 * length and returns an Integer, passing all three with the stored reader to the static helper K.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderReadTriFunction implements IOTriFunction<char[], Integer, Integer, Integer> {
    public final UncheckedBufferedReader reader;

    public BufferedReaderReadTriFunction(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer apply(char[] chars, Integer offset, Integer len) {
        // offset and len arrive boxed and go to K without any bounds check here.
        return UncheckedBufferedReader.K(reader, chars, offset, len);
    }
}
