/*
 * Exposes Files.isHidden as an IOFunction from a path to a Boolean. The apply method does the
 * check, and each composition method passes this instance and its argument to a static helper in
 * org.apache.commons.io.function.
 */
package com.igaworks.dfinery.internal.fileops;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

/**
 * Tells whether a file is a hidden file in the file system.
 *
 * <p>
 * Adapts {Files#isHidden(Path)}.
 * </p>
 */
public final class IsHiddenFunction implements IOFunction<Path, Boolean> {

	@Override
	public IOConsumer andThen(Consumer consumer) {
		return org.apache.commons.io.function.k.a(this, consumer);
	}

	@Override
	public final Boolean apply(final Path arg0) throws IOException {
		// The rule depends on the platform. On UNIX-like systems a name starting with a dot, such
		// as ".profile", counts as hidden, while on Windows the DOS hidden attribute decides.
		return Files.isHidden(arg0);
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
	 * One lambda can match both the IOConsumer and the Consumer overloads of andThen, and likewise
	 * the paired compose overloads, so a cast may be needed.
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
