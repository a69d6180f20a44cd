/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.igaworks.dfinery.internal.marker3;

public abstract class PlaceholderMarker {}
