/*
 * Consumer bound to one ClassConstantPool; each accepted item is cast to ExceptionTableEntry and
 * passed with that pool to CodeAttribute.d.
 */
package com.igaworks.dfinery.internal.unpack200adapters;

import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool;
import org.apache.commons.compress.harmony.unpack200.bytecode.CodeAttribute;
import org.apache.commons.compress.harmony.unpack200.bytecode.ExceptionTableEntry;

public final class ExceptionTableEntryRegistrar implements Consumer {
    public final ClassConstantPool constantPool;

    public ExceptionTableEntryRegistrar(ClassConstantPool constantPool) {
        this.constantPool = constantPool;
    }

    @Override
    public final void accept(Object item) {
        // An item that is not an ExceptionTableEntry throws ClassCastException before
        // CodeAttribute.d is reached.
        CodeAttribute.d(constantPool, (ExceptionTableEntry)item);
    }

}
