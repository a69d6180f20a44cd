/*
 * Adapts an UncheckedFilterReader to a three-argument IOTriFunction; apply forwards the stored
 * reader with the char array, offset and length to the class's static r helper and returns its
 * Integer result.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class ReaderReadTriFunction implements IOTriFunction<char[], Integer, Integer, Integer> {

    public final UncheckedFilterReader reader;

    public ReaderReadTriFunction(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer apply(char[] buffer, Integer offset, Integer length) {
        return UncheckedFilterReader.r(this.reader, buffer, offset, length);
    }
}
