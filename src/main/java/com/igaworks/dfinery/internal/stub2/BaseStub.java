/*
 * An empty abstract base class with no fields or methods.
 */
package com.igaworks.dfinery.internal.stub2;

public abstract class BaseStub {}
