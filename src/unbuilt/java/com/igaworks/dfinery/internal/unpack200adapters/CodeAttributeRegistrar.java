/*
 * Consumer bound at construction to one ClassConstantPool; each accepted item is cast to Attribute
 * and handed, together with that pool, to CodeAttribute.c.
 */
package com.igaworks.dfinery.internal.unpack200adapters;

import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.bytecode.Attribute;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool;
import org.apache.commons.compress.harmony.unpack200.bytecode.CodeAttribute;

public final class CodeAttributeRegistrar implements Consumer {
    public final ClassConstantPool constantPool;

    public CodeAttributeRegistrar(ClassConstantPool constantPool) {
        this.constantPool = constantPool;
    }

    @Override
    public final void accept(Object item) {
        // An item that is not an Attribute throws ClassCastException here.
        CodeAttribute.c(constantPool, (Attribute)item);
    }

}
