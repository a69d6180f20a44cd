/*
 * Consumer that writes each accepted String as one line to the PrintWriter given at construction.
 */
package com.igaworks.dfinery.internal.zg;


import java.io.PrintWriter;
import java.util.function.Consumer;

public final class PrintWriterConsumer implements Consumer {
    public final PrintWriter writer;
    public PrintWriterConsumer(PrintWriter printWriter) {
        this.writer = printWriter;
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }

    @Override
    public final void accept(Object obj) {
        // PrintWriter.println throws no IOException. A write failure only shows later through
        // checkError(), and any non-String argument fails the cast.
        this.writer.println((String) obj);
    }
}
