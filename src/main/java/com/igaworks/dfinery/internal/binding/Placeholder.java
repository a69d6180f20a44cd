/*
 * Empty abstract class with no members, so it adds no behavior.
 */
package com.igaworks.dfinery.internal.binding;

public abstract class Placeholder {
}
