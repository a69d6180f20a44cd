/*
 * Consumer that holds the List given at construction and, for each accepted item, casts it to
 * ExceptionTableEntry and passes it with that list to CodeAttribute.e.
 */
package com.igaworks.dfinery.internal.unpack200adapters;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.bytecode.CodeAttribute;
import org.apache.commons.compress.harmony.unpack200.bytecode.ExceptionTableEntry;

public final class ExceptionTableCollector implements Consumer {
    public final List exceptionTable;

    public ExceptionTableCollector(List exceptionTable) {
        this.exceptionTable = exceptionTable;
    }

    @Override
    public final void accept(Object item) {
        // An item of another type throws ClassCastException here.
        CodeAttribute.e(exceptionTable, (ExceptionTableEntry)item);
    }

}
