/*
 * Declares an empty abstract class with no fields and no methods.
 */
package com.igaworks.dfinery.internal.base4;

public abstract class SessionBase {
}
