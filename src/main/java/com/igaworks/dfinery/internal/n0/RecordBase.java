/*
 * Declares an empty abstract base type with no members.
 */
package com.igaworks.dfinery.internal.n0;

public abstract class RecordBase {
}
