/*
 * Builds an unmodifiable two-element list of first then second; a null in either place throws.
 */
package com.igaworks.dfinery.internal.placeholder;

import java.util.List;

public abstract class PairLists {
    public static List listOfPair(Object first, Object second) {
        return ListUtils.toUnmodifiableList(new Object[]{first, second});
    }
}
