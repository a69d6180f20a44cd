/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.igaworks.dfinery.internal.stub;

public abstract class StubBase {
}
