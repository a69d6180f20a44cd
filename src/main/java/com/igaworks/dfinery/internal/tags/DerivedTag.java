/*
 * Marker interface with no members; it only places itself under BaseTag.
 */
package com.igaworks.dfinery.internal.tags;

public interface DerivedTag extends BaseTag {
}
