/*
 * Empty abstract class; it has no members and can only be subclassed.
 */
package com.igaworks.dfinery.internal.reserved;

public abstract class ReservedMarkerA2 {
	
}
