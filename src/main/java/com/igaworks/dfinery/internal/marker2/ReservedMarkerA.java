/*
 * Empty abstract class that declares no fields, methods or constructors of its own.
 */
package com.igaworks.dfinery.internal.marker2;

public abstract class ReservedMarkerA {
}
