package com.igaworks.dfinery.internal.throwables;

/**
 * Runtime Exception fired when invalid parameter is provided.
 */
public class InvalidParameterException extends RuntimeException {
}
