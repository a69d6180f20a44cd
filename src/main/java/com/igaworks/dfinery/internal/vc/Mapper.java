/*
 * Single-method interface that turns one Object into another returned Object.
 */
package com.igaworks.dfinery.internal.vc;

public interface Mapper {

  Object apply(Object object);
}
