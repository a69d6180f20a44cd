/*
 * A ThreadLocal whose per-thread starting value comes from a supplier given at construction.
 */
package com.igaworks.dfinery.internal.threads;

import java.util.function.Supplier;

public final class SupplierThreadLocal<T> extends ThreadLocal<T> {

    public final Supplier<T> supplier;

    public SupplierThreadLocal(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T initialValue() {
        // ThreadLocal calls this on a thread's first get without a prior set, and again after
        // remove.
        return supplier.get();
    }
}
