/*
 * Consumer holding one ClassConstantPool that casts each accepted item to ClassFileEntry and
 * passes it with that pool to ClassConstantPool.e.
 */
package com.igaworks.dfinery.internal.unpack200adapters;

import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassFileEntry;

public final class PoolEntryRecorder implements Consumer {
    public final ClassConstantPool constantPool;

    public PoolEntryRecorder(ClassConstantPool constantPool) {
        this.constantPool = constantPool;
    }

    @Override
    public final void accept(Object item) {
        // An item that is not a ClassFileEntry throws ClassCastException here.
        ClassConstantPool.e(constantPool, (ClassFileEntry)item);
    }

}
