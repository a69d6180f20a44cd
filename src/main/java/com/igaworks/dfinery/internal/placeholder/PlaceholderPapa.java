/*
 * Empty abstract class with no members, so it adds no behavior.
 */
package com.igaworks.dfinery.internal.placeholder;

public abstract class PlaceholderPapa {
}
