/*
 * Empty abstract class with no members; only subclasses can be instantiated.
 */
package com.igaworks.dfinery.internal.common;

public abstract class EmptyBase {
}
