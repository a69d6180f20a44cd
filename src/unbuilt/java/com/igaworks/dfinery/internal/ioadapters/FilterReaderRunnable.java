/*
 * IORunnable bound to one UncheckedFilterReader; each run() call passes that stored reader to the
 * static helper f, and run returns nothing.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.input.UncheckedFilterReader;

public final class FilterReaderRunnable implements IORunnable {
    public final UncheckedFilterReader reader;

    public FilterReaderRunnable(UncheckedFilterReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        UncheckedFilterReader.f(reader);
    }
}
