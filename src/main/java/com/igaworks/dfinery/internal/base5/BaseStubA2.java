/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.igaworks.dfinery.internal.base5;

public abstract class BaseStubA2 {}
