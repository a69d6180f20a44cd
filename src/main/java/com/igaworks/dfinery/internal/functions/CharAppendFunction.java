/*
 * Adapts a fixed Appendable into an IOFunction that appends one boxed character per call and
 * returns whatever the target's append returns.
 */
package com.igaworks.dfinery.internal.functions;

import java.io.IOException;

import org.apache.commons.io.function.IOFunction;

public final class CharAppendFunction implements IOFunction<Character, Appendable> {

    public final Appendable target;

    public CharAppendFunction(Appendable target) {
        this.target = target;
    }

    @Override
    public Appendable apply(Character character) throws IOException {
        // Unboxing means a null Character throws NullPointerException before the target is
        // touched.
        return target.append(character.charValue());
    }
}
