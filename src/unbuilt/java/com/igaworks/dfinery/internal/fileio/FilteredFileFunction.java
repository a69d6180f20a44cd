/*
 * An IOFunction that casts its argument to File and returns the result of one FileUtils call. That
 * call receives the two filters fixed at construction, directory filter first, then file filter,
 * then the file. Every composition method passes this instance first to a static helper in the
 * commons-io function package: each andThen and compose overload, plus asFunction. This class
 * therefore holds no chaining logic of its own and keeps no state beyond the two final filters.
 */
package com.igaworks.dfinery.internal.fileio;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class FilteredFileFunction implements IOFunction {

	public final IOFileFilter dirFilter;
	public final IOFileFilter fileFilter;
	
	public FilteredFileFunction(IOFileFilter dirFilter, IOFileFilter fileFilter) {
		this.dirFilter = dirFilter;
		this.fileFilter = fileFilter;
	}
	
	// Interface default methods are routed through their desugared companion class.
	@Override
	public IOConsumer andThen(Consumer consumer) {
		return org.apache.commons.io.function.k.a(this, consumer);
	}
	
	/**
	 * A non-File argument throws ClassCastException before FileUtils is reached; a null argument
	 * passes the cast unchanged.
	 */
	@Override
	public final Object apply(Object t) {
		return FileUtils.d(dirFilter, fileFilter, (File) t);
	}
	
	@Override
	public Function asFunction() {
		return org.apache.commons.io.function.k.e(this);
	}
	
	@Override
	public IOFunction compose(Function function) {
		return org.apache.commons.io.function.k.f(this, function);
	}
	
	/**
	 * Overloads are picked by the argument's static type: consumers yield an IOConsumer, functions
	 * an IOFunction, suppliers in compose an IOSupplier.
	 */
	@Override
	public IOConsumer andThen(IOConsumer consumer) {
		return org.apache.commons.io.function.k.b(this, consumer);
	}
	
	@Override
	public IOFunction compose(IOFunction function) {
		return org.apache.commons.io.function.k.g(this, function);
	}
	
	@Override
	public IOFunction andThen(Function function) {
		return org.apache.commons.io.function.k.c(this, function);
	}
	
	@Override
	public IOSupplier compose(Supplier supplier) {
		return org.apache.commons.io.function.k.h(this, supplier);
	}
	
	@Override
	public IOFunction andThen(IOFunction function) {
		return org.apache.commons.io.function.k.d(this, function);
	}
	
	@Override
	public IOSupplier compose(IOSupplier supplier) {
		return org.apache.commons.io.function.k.i(this, supplier);
	}
	
}
