/*
 * An IOConsumer that tells each observer passed to accept that the stream closed, by calling its
 * closed method, and lets any IOException escape.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ObservableInputStream;

public final class ObserverClosedConsumer implements IOConsumer<ObservableInputStream.Observer>{

    @Override
    public final void accept(ObservableInputStream.Observer observer) throws IOException {
        observer.closed();
    }
}
