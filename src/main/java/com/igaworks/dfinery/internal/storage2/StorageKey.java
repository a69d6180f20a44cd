/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.igaworks.dfinery.internal.storage2;

public abstract class StorageKey {
}
