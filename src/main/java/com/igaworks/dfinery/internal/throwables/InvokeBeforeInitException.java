package com.igaworks.dfinery.internal.throwables;

/**
 * Runtime Exception fired when API is called before initialization called
 */
public class InvokeBeforeInitException extends RuntimeException {
}
