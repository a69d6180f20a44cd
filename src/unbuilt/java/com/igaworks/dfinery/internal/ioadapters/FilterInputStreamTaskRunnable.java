/*
 * IORunnable bound to one UncheckedFilterInputStream; run() calls the static helper i on the
 * stored stream, so any effect comes only from i.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.input.UncheckedFilterInputStream;

public final class FilterInputStreamTaskRunnable implements IORunnable {
    public final UncheckedFilterInputStream stream;

    public FilterInputStreamTaskRunnable(UncheckedFilterInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final void run() {
        UncheckedFilterInputStream.i(stream);
    }
}
