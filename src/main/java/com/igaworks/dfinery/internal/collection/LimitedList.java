/*
 * Extends LinkedList so that add and offer refuse a new element, log a message and return false
 * once the list holds more than maxSize entries.
 */
package com.igaworks.dfinery.internal.collection;

import com.igaworks.dfinery.internal.debug.DebugLog;

import java.util.LinkedList;

/**
 * A LinkedList that refuses new elements once its size exceeds maxSize.
 */
public final class LimitedList<E> extends LinkedList<E> {

    private int maxSize = 100;

    @Override
    public final boolean add(E e) {
        // With maxSize 100, an add at size 100 still succeeds, giving 101 elements; the next add
        // sees 101 > 100 and is refused. Only add and offer check this limit.
        if (size() > maxSize == true) {
            DebugLog.log("ArrayListHasLimit",
                "The allowable number has been exceeded. This element is not inserted.",
                false);
            return false;
        }

        return super.add(e);
    }

    @Override
    public final boolean offer(E e) {
        if (size() > maxSize == true) {
            DebugLog.log("ArrayListHasLimit",
                "The allowable number has been exceeded. This element is not inserted.",
                false);
            return false;
        }

        return super.offer(e);
    }
}
