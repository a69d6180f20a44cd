/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.igaworks.dfinery.internal.support22;

public abstract class BaseEight {
}
