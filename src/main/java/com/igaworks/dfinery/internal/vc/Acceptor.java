/*
 * Single-method interface that takes an Object and returns nothing.
 */
package com.igaworks.dfinery.internal.vc;

public interface Acceptor {

  void accept(Object object);

}
