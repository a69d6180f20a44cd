/*
 * Presents a stored UncheckedFilterInputStream builder as an IOSupplier of InputStream; every get
 * call hands that same builder to the builder class's static b helper.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.io.InputStream;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.UncheckedFilterInputStream;

public final class BuilderGetSupplier implements IOSupplier<InputStream> {
    public final UncheckedFilterInputStream.Builder builder;

    public BuilderGetSupplier(UncheckedFilterInputStream.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final InputStream get() {
        return UncheckedFilterInputStream.Builder.b(this.builder);
    }
}
