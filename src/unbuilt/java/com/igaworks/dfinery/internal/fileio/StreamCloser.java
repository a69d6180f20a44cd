/*
 * An IOConsumer whose accept casts its argument to Closeable and closes it with IOUtils.close.
 * Unlike QuietCloser, an IOException propagates to the caller. andThen and asConsumer pass this
 * instance to static helpers in the commons-io function package.
 */
package com.igaworks.dfinery.internal.fileio;

import java.io.Closeable;
import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.function.IOConsumer;

public final class StreamCloser implements IOConsumer {

	@Override
	public final void accept(Object t) throws IOException {
		IOUtils.close((Closeable) t);
	}
	
	// Interface default methods are routed through their desugared companion class.
	@Override
	public IOConsumer andThen(IOConsumer consumer) {
		return org.apache.commons.io.function.j.a(this, consumer);
	}
	
	@Override
	public Consumer asConsumer() {
		return org.apache.commons.io.function.j.b(this);
	}
	
}
