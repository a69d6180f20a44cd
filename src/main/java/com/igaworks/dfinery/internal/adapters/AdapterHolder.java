/*
 * Declares a memberless abstract class that cannot be instantiated directly.
 */
package com.igaworks.dfinery.internal.adapters;

public abstract class AdapterHolder {
}
