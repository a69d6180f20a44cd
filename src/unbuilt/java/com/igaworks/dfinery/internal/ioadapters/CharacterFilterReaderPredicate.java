/*
 * IntPredicate bound to one int that is fixed at construction; test passes that stored value and
 * the tested int, in that order, to CharacterFilterReader's static helper f.
 */
package com.igaworks.dfinery.internal.ioadapters;

import java.util.function.IntPredicate;

import org.apache.commons.io.input.CharacterFilterReader;

public final class CharacterFilterReaderPredicate implements IntPredicate {
    public final int filterValue;

    public CharacterFilterReaderPredicate(int filterValue) {
        this.filterValue = filterValue;
    }

    @Override
    public final boolean test(int i) {
        return CharacterFilterReader.f(filterValue, i);
    }
}
