/*
 * Captures a directory, a recursive flag and an extensions array. On every get it passes all three
 * to one FileUtils call and returns its result. asSupplier wraps this instance via
 * SupplierAdapters.
 */
package com.igaworks.dfinery.internal.fileio;

import com.igaworks.dfinery.internal.functions.SupplierAdapters;

import java.io.File;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.function.IOSupplier;

public final class FileListSupplier implements IOSupplier {

	public final File directory;
	public final boolean recursive;
	/**
	 * The caller's array is stored, not copied, so later changes to its elements show up in
	 * subsequent get calls.
	 */
	public final String[] extensions;
	
	public FileListSupplier(File directory, boolean recursive, String[] extensions) {
		
		this.directory = directory;
		this.recursive = recursive;
		this.extensions = extensions;
		
	}
	
	@Override
	public Supplier asSupplier() {
		return SupplierAdapters.asSupplier(this);
	}
	
	@Override
	public final Object get() {
		return FileUtils.m(directory, recursive, extensions);
	}
	
}
