/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.igaworks.dfinery.internal.base2;

public abstract class BaseEntity {
}
