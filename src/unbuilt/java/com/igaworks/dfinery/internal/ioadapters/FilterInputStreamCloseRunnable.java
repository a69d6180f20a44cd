package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.input.UncheckedFilterInputStream;

/**
 * IORunnable bound to one UncheckedFilterInputStream; each run() call passes that stored stream to
 * the static helper k, and run takes no arguments and returns no result.
 */
public final class FilterInputStreamCloseRunnable implements IORunnable {
    public final UncheckedFilterInputStream stream;

    public FilterInputStreamCloseRunnable(UncheckedFilterInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final void run() {
        UncheckedFilterInputStream.k(stream);
    }
}
