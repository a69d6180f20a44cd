/*
 * Captures one File and, on every get, passes it to a single FileUtils call whose result it
 * returns. asSupplier hands this instance to SupplierAdapters to obtain a plain Supplier.
 */
package com.igaworks.dfinery.internal.fileio;

import com.igaworks.dfinery.internal.functions.SupplierAdapters;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.function.IOSupplier;

public final class FileContentSupplier implements IOSupplier {

	public final File file;
	
	public FileContentSupplier(File file) {
		this.file = file;
	}
	
	@Override
	public Supplier asSupplier() {
		return SupplierAdapters.asSupplier(this);
	}
	
	@Override
	public final Object get() {
		return FileUtils.h(file);
	}
	
}
