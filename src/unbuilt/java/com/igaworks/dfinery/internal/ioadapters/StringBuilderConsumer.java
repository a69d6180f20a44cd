/*
 * IOConsumer of String bound to a StringBuilder; accept hands the builder and each string to
 * XmlStreamReader's static helper a.
 */
package com.igaworks.dfinery.internal.ioadapters;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.XmlStreamReader;

public final class StringBuilderConsumer implements IOConsumer<String> {
    /**
     * Stored by reference, so a receives the caller's own builder on every call.
     */
    public final StringBuilder builder;

    public StringBuilderConsumer(StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void accept(String text) {
        XmlStreamReader.a(builder, text);
    }
}
