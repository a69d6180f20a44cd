/*
 * Empty abstract class; it declares no fields, constructors or methods.
 */
package com.igaworks.dfinery.internal.tracing;

public abstract class TraceSnapshot {
}
