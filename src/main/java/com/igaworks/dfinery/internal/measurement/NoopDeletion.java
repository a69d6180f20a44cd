/*
 * Exposes a single static method that does nothing when called.
 */
package com.igaworks.dfinery.internal.measurement;

public abstract class NoopDeletion {
    public static void doNothing() {
    }
}
