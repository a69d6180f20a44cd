/*
 * Captures one IOException and, for each observer passed to accept, gives that exception and the
 * observer to ObservableInputStream's static f helper, so the same failure can be delivered to
 * many observers.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ObservableInputStream;

public final class IOExceptionObserverConsumer implements IOConsumer<ObservableInputStream.Observer> {

    public final IOException exception;

    public IOExceptionObserverConsumer(IOException exception) {
        this.exception = exception;
    }

    @Override
    public final void accept(ObservableInputStream.Observer observer) {
        ObservableInputStream.f(this.exception, observer);
    }
}
