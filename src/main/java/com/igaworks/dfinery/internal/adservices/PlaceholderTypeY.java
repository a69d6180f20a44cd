/*
 * An abstract class with no members; it carries no state or behavior.
 */
package com.igaworks.dfinery.internal.adservices;

public abstract class PlaceholderTypeY {
}
