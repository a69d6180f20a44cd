/*
 * Declares an empty abstract base class that has no fields or methods.
 */
package com.igaworks.dfinery.internal.base;

public abstract class BaseEntry {
}
