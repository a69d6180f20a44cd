/*
 * Empty interface with no methods; TripleHolder in this package implements it.
 */
package com.igaworks.dfinery.internal.ve;

public interface Token {

}
