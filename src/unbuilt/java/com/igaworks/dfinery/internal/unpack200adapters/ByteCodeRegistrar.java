/*
 * Consumer that holds one ClassConstantPool and, for each accepted item, casts it to ByteCode and
 * passes it with that pool to CodeAttribute.b.
 */
package com.igaworks.dfinery.internal.unpack200adapters;

import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.bytecode.ByteCode;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool;
import org.apache.commons.compress.harmony.unpack200.bytecode.CodeAttribute;

public final class ByteCodeRegistrar implements Consumer {
    public final ClassConstantPool constantPool;

    public ByteCodeRegistrar(ClassConstantPool constantPool) {
        this.constantPool = constantPool;
    }

    @Override
    public final void accept(Object item) {
        // An item that is not a ByteCode throws ClassCastException before CodeAttribute.b runs.
        CodeAttribute.b(constantPool, (ByteCode)item);
    }

}
