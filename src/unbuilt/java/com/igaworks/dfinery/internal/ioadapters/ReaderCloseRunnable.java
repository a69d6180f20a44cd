/*
 * Wraps an UncheckedFilterReader as an IORunnable; each run call hands the stored reader to the
 * reader class's static k helper and returns nothing.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class ReaderCloseRunnable implements IORunnable {

    public final UncheckedFilterReader reader;

    public ReaderCloseRunnable(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        UncheckedFilterReader.k(this.reader);
    }
}
