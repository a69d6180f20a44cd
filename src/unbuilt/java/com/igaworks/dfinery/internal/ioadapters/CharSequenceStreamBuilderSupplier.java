/*
 * Wraps a CharSequenceInputStream.Builder as an IOSupplier: each get() passes the stored builder
 * to the static helper b and returns the stream that b produces.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.CharSequenceInputStream;

public final class CharSequenceStreamBuilderSupplier implements IOSupplier<CharSequenceInputStream> {
    /**
     * The same builder reference is used on every get call.
     */
    public final CharSequenceInputStream.Builder builder;

    public CharSequenceStreamBuilderSupplier(CharSequenceInputStream.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final CharSequenceInputStream get() {
        return CharSequenceInputStream.Builder.b(builder);
    }
}
