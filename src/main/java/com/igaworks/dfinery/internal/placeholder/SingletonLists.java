/*
 * Builds an unmodifiable one-element list; a null element throws NullPointerException.
 */
package com.igaworks.dfinery.internal.placeholder;

import java.util.List;

public abstract class SingletonLists {
    public static List listOfOne(Object obj) {
        return ListUtils.toUnmodifiableList(new Object[]{obj});
    }
}
