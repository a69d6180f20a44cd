/*
 * IOSupplier whose get passes its stored SizeFileFilter and Path to the static SizeFileFilter.a
 * call and returns the result. asSupplier wraps it as a plain Supplier through SupplierAdapters.
 */
package com.igaworks.dfinery.internal.filefilter;

import com.igaworks.dfinery.internal.function.SupplierAdapters;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.apache.commons.io.filefilter.SizeFileFilter;
import org.apache.commons.io.function.IOSupplier;

public final class SizeFileSupplier implements IOSupplier {
    public final SizeFileFilter filter;
    public final Path path;

    public SizeFileSupplier(SizeFileFilter filter, Path path) {
        this.filter = filter;
        this.path = path;
    }

    @Override
    public Supplier asSupplier() {
        return SupplierAdapters.asSupplier(this);
    }

    @Override
    public final Object get() {
        return SizeFileFilter.a(this.filter, this.path);
    }
}
