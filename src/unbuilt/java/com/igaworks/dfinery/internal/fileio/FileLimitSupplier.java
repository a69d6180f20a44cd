/*
 * Captures a File and a long limit, both final, and passes them unchanged to one FileUtils call on
 * every get, returning its result. asSupplier hands this instance to SupplierAdapters to obtain a
 * plain Supplier.
 */
package com.igaworks.dfinery.internal.fileio;

import com.igaworks.dfinery.internal.functions.SupplierAdapters;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.function.IOSupplier;

public final class FileLimitSupplier implements IOSupplier {

	public final File file;
	public final long limit;
	
	public FileLimitSupplier(File file, long limit) {
		this.file = file;
		this.limit = limit;
	}
	
	@Override
	public Supplier asSupplier() {
		return SupplierAdapters.asSupplier(this);
	}
	
	@Override
	public final Object get() {
		return FileUtils.c(file, limit);
	}
	
}
