package com.igaworks.dfinery.internal.phonetic;


import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.codec.language.DaitchMokotoffSoundex;

/**
 * Adapts a callback that takes a Character key and a raw List so it can be passed wherever a
 * BiConsumer is expected; the list's element type is not checked.
 */
public final class PhoneticIndexConsumer implements BiConsumer<Character,List> {
    @Override
    public final void accept(Character index ,List values) {
        DaitchMokotoffSoundex.b(index,values);

    }

    /**
     * Chaining uses the interface default, so the composed
     * consumer runs this one first and then the given one.
     */
    public BiConsumer andThen(BiConsumer consumer) {
        return BiConsumer.super.andThen(consumer);
    }
}
