/*
 * Empty abstract class with no members, so it adds no behavior.
 */
package com.igaworks.dfinery.internal.marker;

public abstract class MarkerSierra {
}
