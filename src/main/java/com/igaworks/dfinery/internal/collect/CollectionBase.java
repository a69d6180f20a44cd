/*
 * Declares an empty abstract class with no members, so it can only be subclassed.
 */
package com.igaworks.dfinery.internal.collect;

public abstract class CollectionBase {
	
}
