/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.igaworks.dfinery.internal.view;

public abstract class CompatStubX {}
