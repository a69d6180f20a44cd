/*
 * Abstract class without members; it can be instantiated only through a subclass.
 */
package com.igaworks.dfinery.internal.common;

public abstract class EmptyMarker {
}
