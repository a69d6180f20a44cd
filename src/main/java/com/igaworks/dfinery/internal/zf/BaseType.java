/*
 * Empty abstract class with no fields or methods, so a subclass gains only the type itself.
 */
package com.igaworks.dfinery.internal.zf;

public abstract class BaseType {
}
