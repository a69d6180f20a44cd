/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.igaworks.dfinery.internal.placeholder2;

public abstract class PlaceholderF {}
