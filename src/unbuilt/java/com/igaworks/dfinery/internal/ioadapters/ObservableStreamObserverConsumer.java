/*
 * IOConsumer of ObservableInputStream observers that carries one int fixed at construction; accept
 * passes that int and each observer, in that order, to ObservableInputStream's static helper a.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ObservableInputStream;

public final class ObservableStreamObserverConsumer implements IOConsumer<ObservableInputStream.Observer> {
    /**
     * The same int is used for every observer this instance accepts.
     */
    public final int mode;

    public ObservableStreamObserverConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(ObservableInputStream.Observer observer) {
        ObservableInputStream.a(mode, observer);
    }
}
