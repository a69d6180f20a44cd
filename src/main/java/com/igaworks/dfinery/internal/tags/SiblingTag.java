/*
 * Marker with no members that extends BaseTag directly, beside DerivedTag rather than under it.
 */
package com.igaworks.dfinery.internal.tags;

public interface SiblingTag extends BaseTag {
}
