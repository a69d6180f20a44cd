/*
 * Adapts a caller-owned list into a Consumer: each accepted object is cast to Method and appended,
 * so the caller sees every addition directly.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

public final class MethodListAdder implements Consumer {
    public final List methods;

    public MethodListAdder(List methods) {
        this.methods = methods;
    }

    @Override
    public final void accept(Object obj) {
        // A non-Method argument fails the cast with ClassCastException before the list changes.
        this.methods.add((Method) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
