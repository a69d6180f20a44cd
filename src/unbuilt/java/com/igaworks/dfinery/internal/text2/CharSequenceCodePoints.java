package com.igaworks.dfinery.internal.text2;

import java.util.stream.IntStream;
import java.util.stream.IntStream$VivifiedWrapper;

/**
 * Text2 extensions of CharSequence codePoints features.
 */
public abstract class CharSequenceCodePoints {

    /**
     * Returns a stream of code point values from this sequence.
     * Any surrogate pairs encountered in the sequence are combined as
     * if by {@linkplain Character#toCodePoint the Character.toCodePoint} method.
     *
     * @return an IntStream of Unicode code points from this sequence
     */
    public static IntStream codePointStream(final CharSequence cs) {
        // The platform stream is wrapped as the j$ IntStream type so callers get the desugared
        // stream API.
        return IntStream$VivifiedWrapper.convert(cs.codePoints());
    }
}
