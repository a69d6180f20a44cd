/*
 * Static warm-up hook with an empty body; calling it only triggers loading of this class.
 */
package com.igaworks.dfinery.internal.classloading;

public abstract class WarmUp {
    public static void warmUp() {
        // No-op.
    }
}
