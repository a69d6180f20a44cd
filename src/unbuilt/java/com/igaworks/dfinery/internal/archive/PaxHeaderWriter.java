/*
 * Adapts a raw BiConsumer to a static TarArchiveOutputStream.a call. It passes the StringWriter
 * given at construction and both arguments cast to String, so a non-String argument throws
 * ClassCastException.
 */
package com.igaworks.dfinery.internal.archive;


import java.io.StringWriter;
import java.util.function.BiConsumer;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public final class PaxHeaderWriter implements BiConsumer {
    public final StringWriter writer;

    public PaxHeaderWriter(StringWriter stringWriter) {
        this.writer = stringWriter;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        TarArchiveOutputStream.a(this.writer, (String) obj, (String) obj2);
    }

    public BiConsumer andThen(BiConsumer consumer) {
        return BiConsumer.super.andThen(consumer);
    }
}
