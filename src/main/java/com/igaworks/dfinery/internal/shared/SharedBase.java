package com.igaworks.dfinery.internal.shared;

/**
 * Empty abstract base type.
 */
public abstract class SharedBase {
}
