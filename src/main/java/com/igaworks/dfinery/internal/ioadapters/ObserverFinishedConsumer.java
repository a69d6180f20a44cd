/*
 * Adapts an ObservableInputStream observer to an IOConsumer, so a caller can signal end of input
 * to each observer in turn.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ObservableInputStream;

public final class ObserverFinishedConsumer implements IOConsumer<ObservableInputStream.Observer> {
    @Override
    public final void accept(ObservableInputStream.Observer observer) throws IOException {
        // Any IOException thrown by finished() reaches the caller of accept unchanged.
        observer.finished();
    }
}
