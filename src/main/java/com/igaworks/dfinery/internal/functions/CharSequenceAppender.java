/*
 * Adapts a fixed Appendable into an IOFunction that appends a whole character sequence per call
 * and returns the target's own append result.
 */
package com.igaworks.dfinery.internal.functions;

import java.io.IOException;

import org.apache.commons.io.function.IOFunction;

public final class CharSequenceAppender implements IOFunction<CharSequence, Appendable> {

    public final Appendable target;

    public CharSequenceAppender(Appendable target) {
        this.target = target;
    }

    @Override
    public Appendable apply(CharSequence charSequence) throws IOException {
        return target.append(charSequence);
    }
}
