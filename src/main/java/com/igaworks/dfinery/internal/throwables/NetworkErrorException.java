package com.igaworks.dfinery.internal.throwables;

/**
 * Runtime Exception fired when API call meets network error.
 */
public class NetworkErrorException extends RuntimeException {
}
