/*
 * Declares an empty abstract class that has no members at all.
 */
package com.igaworks.dfinery.internal.marker4;

public abstract class AbstractMarkerD {
}
