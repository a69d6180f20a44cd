/*
 * Holds one static method with an empty body, so calling it has no effect.
 */
package com.igaworks.dfinery.internal.measurement;

public abstract class NoopMeasurement {
    public static void doNothing() {}
}
