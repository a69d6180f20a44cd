/*
 * Lets a ProxyInputStream's handleIOException hook serve as an IOConsumer of IOException, so error
 * handling can be delegated to that stream; anything the hook throws passes out of accept
 * unchanged.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ProxyInputStream;

public final class HandleIOExceptionConsumer implements IOConsumer<IOException> {
    public final ProxyInputStream stream;

    public HandleIOExceptionConsumer(ProxyInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final void accept(IOException exception) throws IOException {
        this.stream.handleIOException(exception);
    }
}
