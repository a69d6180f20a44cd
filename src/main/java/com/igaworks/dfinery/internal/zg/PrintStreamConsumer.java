/*
 * Consumer that prints each accepted String as one line on the PrintStream given at construction.
 */
package com.igaworks.dfinery.internal.zg;


import java.io.PrintStream;
import java.util.function.Consumer;

public final class PrintStreamConsumer implements Consumer {
    public final PrintStream stream;
    public PrintStreamConsumer(PrintStream printStream) {
        this.stream = printStream;
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }

    @Override
    public final void accept(Object obj) {
        // The cast rejects non-String input with ClassCastException. A null String prints as
        // "null", and the stream must be non-null here.
        this.stream.println((String) obj);
    }
}
