/*
 * An empty abstract type with no members or behavior of its own.
 */
package com.igaworks.dfinery.internal.base6;

public abstract class AbstractMarker {}
