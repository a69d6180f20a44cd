/*
 * Adapts a Consumer over Class objects: each accepted class goes, with the flag, target class and
 * list captured at construction, to MethodUtils.d. The list reference is the caller's own.
 */
package com.igaworks.dfinery.internal.reflect;


import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.reflect.MethodUtils;

public final class MethodCollector implements Consumer {
    public final boolean includeNonPublic;
    public final List methods;
    public final Class type;

    public MethodCollector(boolean includeNonPublic, Class type, List methods) {
        this.includeNonPublic = includeNonPublic;
        this.type = type;
        this.methods = methods;
    }

    @Override
    public final void accept(Object obj) {
        // Argument order differs from constructor order: flag, type, list, then the accepted
        // class.
        MethodUtils.d(this.includeNonPublic, this.type, this.methods, (Class) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
