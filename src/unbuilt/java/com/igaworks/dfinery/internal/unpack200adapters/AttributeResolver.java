/*
 * Adapts a call to a Consumer: the ClassConstantPool is fixed at construction, and each accepted
 * item is cast to Attribute and passed with that pool to CPMember.a.
 */
package com.igaworks.dfinery.internal.unpack200adapters;

import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.bytecode.Attribute;
import org.apache.commons.compress.harmony.unpack200.bytecode.CPMember;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool;

public final class AttributeResolver implements Consumer {
    public final ClassConstantPool constantPool;

    public AttributeResolver(ClassConstantPool constantPool) {
        this.constantPool = constantPool;
    }

    @Override
    public final void accept(Object item) {
        // An item that is not an Attribute throws ClassCastException here.
        CPMember.a(constantPool, (Attribute)item);
    }

}
