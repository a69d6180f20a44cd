/*
 * Turns an UncheckedBufferedReader into an IORunnable: run() calls the static helper w on the
 * stored reader, and run takes no arguments and returns no result.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderRunnable implements IORunnable {
    public final UncheckedBufferedReader reader;

    public BufferedReaderRunnable(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        UncheckedBufferedReader.w(reader);
    }
}
