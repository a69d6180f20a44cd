/*
 * Declares an empty abstract class, so it carries no state or behavior.
 */
package com.igaworks.dfinery.internal.accessibility;

public abstract class PlaceholderXi {
}
