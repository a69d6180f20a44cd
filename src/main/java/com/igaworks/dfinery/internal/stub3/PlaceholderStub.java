/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.igaworks.dfinery.internal.stub3;

public abstract class PlaceholderStub {
}
