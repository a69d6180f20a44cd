/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.igaworks.dfinery.internal.inspector;

public abstract class InspectorStubI {}
