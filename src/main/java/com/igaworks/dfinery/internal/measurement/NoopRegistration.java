/*
 * Exposes a single static method whose body is empty, doing nothing.
 */
package com.igaworks.dfinery.internal.measurement;

public abstract class NoopRegistration {
    public static void doNothing() {
    }
}
