/*
 * Exposes one shared instance through a static field; holds no state.
 */
package com.igaworks.dfinery.internal.property;

public final class NoValue {
    public static final NoValue instance = new NoValue();
}
