/*
 * Turns an UncheckedBufferedReader into an IORunnable: run() calls the static helper r on the
 * reader that was fixed at construction, and run returns nothing.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.input.UncheckedBufferedReader;

public final class BufferedReaderTaskRunnable implements IORunnable {
    public final UncheckedBufferedReader reader;

    public BufferedReaderTaskRunnable(UncheckedBufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        UncheckedBufferedReader.r(reader);
    }
}
