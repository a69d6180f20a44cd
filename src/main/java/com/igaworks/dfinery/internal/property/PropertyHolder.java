/*
 * Declares no members; ObservableProperty implements it as a common type.
 */
package com.igaworks.dfinery.internal.property;

public interface PropertyHolder {
}
