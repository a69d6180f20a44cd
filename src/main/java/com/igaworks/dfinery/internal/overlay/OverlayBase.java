/*
 * Holds no members; being abstract, it exists only through subclasses.
 */
package com.igaworks.dfinery.internal.overlay;

public abstract class OverlayBase {
}
