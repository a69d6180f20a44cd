/*
 * Empty abstract type, used here only as a LocalConfig constructor parameter.
 */
package com.igaworks.dfinery.internal.config;

/**
 * LocalConfig's singleton passes null here, and that constructor ignores it.
 */
public abstract class ConstructorToken {
}
