/*
 * Abstract base class with no fields or methods beyond a public no-argument constructor.
 */
package com.igaworks.dfinery.internal.holder2;

public abstract class BaseHolder {
    public BaseHolder() {
    }
}
