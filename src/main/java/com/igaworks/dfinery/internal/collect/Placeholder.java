/*
 * Declares an abstract class whose only member is a static method that does nothing.
 */
package com.igaworks.dfinery.internal.collect;

public abstract class Placeholder {

  public static void touch() {}
}
