package com.igaworks.dfinery.internal.throwables;

/**
 * Runtime Exception fired when API is called after initialization called
 */
public class InvokeAfterInitException extends RuntimeException {
}
