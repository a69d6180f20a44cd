package com.telsarix.enginesdk;

/**
 * The symbol table handed to the native engine: the runtime names of SDK classes, fields and
 * methods at fixed indices, filled by SymbolChecker and the SymbolRegistry classes.
 */
public class ST {
    public static final int SIZE = 600;
    /**
     * Indices run 0 to 599, and slots never filled stay null.
     */
    public static String[] n = new String[SIZE];
}
