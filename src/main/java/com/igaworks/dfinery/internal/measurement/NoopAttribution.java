/*
 * Holds one static method whose empty body makes any call a no-op.
 */
package com.igaworks.dfinery.internal.measurement;

public abstract class NoopAttribution {
    public static void doNothing() {
    }
}
