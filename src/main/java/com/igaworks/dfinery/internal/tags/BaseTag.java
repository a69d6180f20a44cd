/*
 * Root marker interface with no members, which the other tag interfaces extend.
 */
package com.igaworks.dfinery.internal.tags;

public interface BaseTag {
}
