package com.igaworks.dfinery.internal.text2;

import java.util.stream.IntStream;
import java.util.stream.IntStream$VivifiedWrapper;

/**
 * Text2 extensions of CharSequence chars features.
 */
public abstract class CharSequenceChars {

    /**
     * Returns a stream of {@code int} zero-extending the {@code char} values
     * from this sequence.  Any char which maps to a surrogate code
     * point is passed through uninterpreted.
     *
     * @return an IntStream of char values from this sequence
     */
    public static IntStream charStream(CharSequence cs) {
        // Each char becomes one int; a surrogate pair yields two separate values, unlike
        // codePointStream.
        return IntStream$VivifiedWrapper.convert(cs.chars());
    }
}
