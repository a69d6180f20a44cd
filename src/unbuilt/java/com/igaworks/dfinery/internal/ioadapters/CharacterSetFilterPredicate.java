/*
 * IntPredicate bound to a Set given at construction; test hands that set and the tested int to
 * CharacterSetFilterReader's static helper f.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.util.Set;
import java.util.function.IntPredicate;

import org.apache.commons.io.input.CharacterSetFilterReader;

public final class CharacterSetFilterPredicate implements IntPredicate {
    /**
     * Raw Set type, stored by reference, so later changes the caller makes to the set are seen by
     * test.
     */
    public final Set characters;

    public CharacterSetFilterPredicate(Set characters) {
        this.characters = characters;
    }

    @Override
    public final boolean test(int i) {
        return CharacterSetFilterReader.f(characters, i);
    }
}
