/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.igaworks.dfinery.internal.support3;

public abstract class BaseTwo {
}
