/*
 * Consumer over Method objects that forwards each one, with the parameter types and TreeMap
 * captured at construction, to MethodUtils.b. Both references are the caller's own, not copies.
 */
package com.igaworks.dfinery.internal.reflect;


import java.lang.reflect.Method;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.apache.commons.lang3.reflect.MethodUtils;

public final class MethodMapFiller implements Consumer {
    public final TreeMap methodMap;
    public final Class[] paramTypes;

    public MethodMapFiller(Class[] paramTypes, TreeMap methodMap) {
        this.paramTypes = paramTypes;
        this.methodMap = methodMap;
    }

    @Override
    public final void accept(Object obj) {
        // A non-Method argument fails the cast with ClassCastException.
        MethodUtils.b(this.paramTypes, this.methodMap, (Method) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
