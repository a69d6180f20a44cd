/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.igaworks.dfinery.internal.core2;

public abstract class BaseRepository {
}
