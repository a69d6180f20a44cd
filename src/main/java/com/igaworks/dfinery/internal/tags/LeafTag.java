/*
 * Marker with no members, extending DerivedTag and through it BaseTag.
 */
package com.igaworks.dfinery.internal.tags;

public interface LeafTag extends DerivedTag {
}
