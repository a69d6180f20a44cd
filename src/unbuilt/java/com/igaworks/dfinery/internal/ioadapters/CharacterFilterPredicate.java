/*
 * Stateless IntPredicate that answers each test by passing the int to
 * AbstractCharacterFilterReader's static helper a.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.util.function.IntPredicate;

import org.apache.commons.io.input.AbstractCharacterFilterReader;

public final class CharacterFilterPredicate implements IntPredicate {
    @Override
    public final boolean test(int i) {
        return AbstractCharacterFilterReader.a(i);
    }
}
