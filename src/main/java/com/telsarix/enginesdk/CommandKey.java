package com.telsarix.enginesdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a metadata method whose runtime name SymbolChecker records in the symbol table at this index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandKey {
    /**
     * The slot in ST.n that receives the method's name; ST.n has ST.SIZE (600) slots.
     */
    int index();
}
