/*
 * noOp takes no arguments and does nothing, so calling it has no effect.
 */
package com.igaworks.dfinery.internal.marker;

public abstract class NoOps {
    public static void noOp() {
    }
}
