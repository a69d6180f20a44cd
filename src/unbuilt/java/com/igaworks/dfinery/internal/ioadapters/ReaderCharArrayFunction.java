/*
 * Adapts an UncheckedFilterReader to an IOFunction from char array to Integer: apply gives the
 * stored reader and the buffer to the class's static K helper and returns its result.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class ReaderCharArrayFunction implements IOFunction<char[], Integer> {

    public final UncheckedFilterReader reader;

    public ReaderCharArrayFunction(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final Integer apply(char[] buffer) {
        return UncheckedFilterReader.K(this.reader, buffer);
    }
}
