/*
 * Declares an empty abstract base type that has no fields, methods or behavior of its own.
 */
package com.igaworks.dfinery.internal.ioadapters;

public abstract class AdapterBase {
}
