/*
 * Adapts IOUtils.closeQuietly to a Consumer: accept casts its argument to Closeable, so any other
 * type throws ClassCastException.
 */
package com.igaworks.dfinery.internal.fileio;


import java.io.Closeable;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;

public final class QuietCloser implements Consumer {

	@Override
	public final void accept(Object t) {
		IOUtils.closeQuietly((Closeable) t);
	}
	
	// Default method routed through the desugared companion class.
	public Consumer andThen(Consumer consumer) {
		return Consumer.super.andThen(consumer);
	}
	
}
