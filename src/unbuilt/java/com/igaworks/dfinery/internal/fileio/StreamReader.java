/*
 * Binds one InputStream and exposes read(byte[], int, int) as a three-argument IO function. The
 * read count comes back boxed as an Integer, which is -1 at end of stream; the stream is never
 * closed here.
 */
package com.igaworks.dfinery.internal.fileio;

import com.igaworks.dfinery.internal.functions.TriFunctionAdapters;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOTriFunction;

public final class StreamReader implements IOTriFunction {

	public final InputStream stream;
	
	public StreamReader(InputStream stream) {
		this.stream = stream;
	}
	
	@Override
	public IOTriFunction andThen(IOFunction function) {
		return TriFunctionAdapters.andThen(this, function);
	}
	
	/**
	 * Arguments are buffer, offset and length. Non-Integer offsets or lengths throw
	 * ClassCastException, and null ones throw NullPointerException on unboxing.
	 */
	@Override
	public final Object apply(Object t, Object u, Object v) throws IOException {
		return this.stream.read((byte[]) t, ((Integer) u).intValue(), ((Integer) v).intValue());
	}
	
}
