/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.igaworks.dfinery.internal.common2;

public abstract class SharedBase {

}
