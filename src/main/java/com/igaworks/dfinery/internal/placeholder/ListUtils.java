/*
 * Copies an array into a new list and returns an unmodifiable view of that copy. A null element
 * throws NullPointerException partway through, and so does a null array.
 */
package com.igaworks.dfinery.internal.placeholder;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils {
    public static List toUnmodifiableList(Object[] values) {
        ArrayList list = new ArrayList(values.length);
        for (Object obj : values) {
            Objects.requireNonNull(obj);
            list.add(obj);
        }
        return Collections.unmodifiableList(list);
    }
}
