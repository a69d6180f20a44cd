/*
 * Holds an AtomicReferenceArray behind a volatile field and replaces it with a longer copy when a
 * write lands past the end. get returns null for any index at or beyond the current length. size
 * reports the current capacity, not a count of stored values.
 */
package com.igaworks.dfinery.internal.coroutines;

import com.igaworks.dfinery.internal.math.IntMath;

import java.util.concurrent.atomic.AtomicReferenceArray;

import org.jetbrains.annotations.NotNull;

public final class GrowableAtomicArray {

    @NotNull
    private volatile AtomicReferenceArray<Object> array;

    /**
     * The starting length; 0 is allowed, and a negative value throws NegativeArraySizeException.
     */
    public GrowableAtomicArray(int i) {
        this.array = new AtomicReferenceArray<>(i);
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        if (index < atomicReferenceArray.length()) {
            return atomicReferenceArray.get(index);
        }
        return null;
    }

    public final int size() {
        return this.array.length();
    }

    public final void set(int index, Object value) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        int length = atomicReferenceArray.length();
        if (index < length) {
            atomicReferenceArray.set(index, value);
            return;
        }
        // Grow to at least twice the current length, copying the existing slots
        AtomicReferenceArray<Object> atomicReferenceArray2 = new AtomicReferenceArray<>(IntMath.max(index + 1, length * 2));
        for (int i = 0; i < length; i++) {
            atomicReferenceArray2.set(i, atomicReferenceArray.get(i));
        }
        atomicReferenceArray2.set(index, value);
        // The new array is filled before it is published through the volatile field, so readers
        // see either the old array or the fully copied one.
        this.array = atomicReferenceArray2;
    }
}
